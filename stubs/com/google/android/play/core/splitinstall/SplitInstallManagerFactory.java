/* Stand-in for Play Core split install (the app store, which no registry here serves): only the members the
   project calls. Without a store, no module is installed and every install request fails. */
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {
    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager();
    }
}
