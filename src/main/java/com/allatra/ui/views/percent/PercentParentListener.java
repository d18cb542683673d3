package com.allatra.ui.views.percent;

/**
 * Receives a parent's new size so that dependent views can recalculate.
 */
public interface PercentParentListener {
    /**
     * Callback with dimensions of parent view changed
     */
    void onSizeChanged(int w, int h);
}
