/*
 * Holds a check box's remembered checked value as a nullable Boolean, where null means nothing has
 * been recorded yet.
 */
package com.allatra.ui.views.recycler.statekeeper;

import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.view.ViewData;

public class CheckBoxState extends ViewState<CheckBox> {

    Boolean isChecked;

    @Override
    void onStateChanged(CheckBox view) {
        if (isPaused) return;

        // Stores the opposite of what the view reports now; StateKeeper calls this from the box's
        // will-change listener.
        isChecked = !view.isChecked();
    }

    @Override
    void restoreState(CheckBox view) {
        if (isChecked == null) return;

        // The box is enabled, and its reporting disabled, only around performChecked, and then its
        // earlier enabled flag is put back.
        boolean isViewEnabled = view.isEnabled();
        view.setEnabled(true);
        view.disableReporting();
        view.performChecked(isChecked);
        view.enableReporting();
        view.setEnabled(isViewEnabled);
    }

    @Override
    void updateState(ViewData data) {

    }
}
