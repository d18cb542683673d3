/*
 * Base for per-view saved state: subclasses capture values from a view, restore them into a view
 * and merge bound ViewData.
 */
package com.allatra.ui.views.recycler.statekeeper;

import com.allatra.ui.views.view.ViewData;

public abstract class ViewState<T> {
    protected boolean isPaused = false;
    /**
     * Item position set by StateKeeper and passed to notifyItemChanged.
     */
    int[] relativePosition;

    void pause() {
        isPaused = true;
    }

    void resume() {
        isPaused = false;
    }

    abstract void onStateChanged(T view);

    abstract void restoreState(T view);

    abstract void updateState(ViewData data);
}
