/*
 * View data read from JSON that, after the base injection, applies scroll settings to a view
 * implementing MagnetScroll. Each setting is applied only when its field is non-null, so absent
 * keys leave the view's current state.
 */
package com.allatra.libui.views.scroll;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.ViewData;

public class ScrollData extends ViewData {
    @SerializedName("scrollMode")
    public String scrollMode = "vertical";

    @SerializedName("hideScrollBar")
    public Boolean hideScrollBar;

    /**
     * Read from the JSON key stickyScrollPositions.
     */
    @SerializedName("stickyScrollPositions")
    public ScrollMagnet scrollMagnet;

    @SerializedName("scrollPosition")
    public DimensionUnit scrollPosition;

    @SerializedName("flingEnabled")
    public Boolean flingEnabled;

    @Override
    public void injectData(@Nullable android.view.ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, MagnetScroll.class)) {
            return;
        }

        MagnetScroll v = (MagnetScroll) view;
        // The magnet is set before the scroll position, so the snap that follows the animated
        // scroll uses the new points.
        injectScrollMagnet(v);
        injectScrollBarVisibility(v);
        injectScrollPosition(v);
        injectFlingEnabled(v);
    }

    private void injectFlingEnabled(MagnetScroll view) {
        if (flingEnabled == null) {
            return;
        }

        view.setFlingEnabled(flingEnabled);
    }

    private void injectScrollMagnet(MagnetScroll view) {
        if (scrollMagnet == null) {
            return;
        }

        view.setScrollMagnet(scrollMagnet);
    }

    private void injectScrollBarVisibility(MagnetScroll view) {
        if (hideScrollBar == null) {
            return;
        }

        // One flag drives both axes, so the bar is hidden or shown whichever way the view scrolls.
        view.setHorizontalScrollBarEnabled(!hideScrollBar);
        view.setVerticalScrollBarEnabled(!hideScrollBar);
    }

    private void injectScrollPosition(MagnetScroll view) {
        if (scrollPosition == null) {
            return;
        }

        view.scrollTo(scrollPosition);
    }
}
