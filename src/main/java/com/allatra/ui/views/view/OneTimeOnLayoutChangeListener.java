package com.allatra.ui.views.view;

import android.view.View;

import rx.functions.Action0;

/**
 * Runs the action on the next layout of the view, then removes itself.
 */
public class OneTimeOnLayoutChangeListener implements View.OnLayoutChangeListener {
    private final Action0 action;

    public OneTimeOnLayoutChangeListener(Action0 action) {
        this.action = action;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        action.call();
    }
}
