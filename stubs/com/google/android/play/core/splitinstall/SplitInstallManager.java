/* Stand-in for Play Core split install (the app store, which no registry here serves): only the members the
   project calls. Without a store, no module is installed and every install request fails. */
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.Collections;
import java.util.Set;

public class SplitInstallManager {
    public Set<String> getInstalledModules() {
        return Collections.emptySet();
    }

    /** The store is not there, so the request fails. */
    public Task<Integer> startInstall(SplitInstallRequest request) {
        return new Task<>(false);
    }
}
