/*
 * Records a scroll view's x and y scroll offsets and sets both back on restore; bound data is
 * ignored.
 */
package com.allatra.ui.views.recycler.statekeeper;

import com.allatra.ui.views.scroll.MagnetScroll;
import com.allatra.ui.views.view.ViewData;

public class ScrollState extends ViewState<MagnetScroll> {
    private int scrollX;
    private int scrollY;

    @Override
    void onStateChanged(MagnetScroll scroll) {
        if (isPaused) return;
        scrollX = scroll.getScrollX();
        scrollY = scroll.getScrollY();
    }

    @Override
    void restoreState(MagnetScroll scroll) {
        // Restores even while paused; before any capture, both values are 0.
        scroll.setScrollX(scrollX);
        scroll.setScrollY(scrollY);
    }

    @Override
    void updateState(ViewData data) {

    }
}
