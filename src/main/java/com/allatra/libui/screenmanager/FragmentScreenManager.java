/*
 * Screen manager that also provides a fragment manager and a fragment container id.
 */
package com.allatra.libui.screenmanager;

import android.app.FragmentManager;

public interface FragmentScreenManager extends ScreenManager {
    FragmentManager getFragmentManager();

    int getFragmentRootId();
}
