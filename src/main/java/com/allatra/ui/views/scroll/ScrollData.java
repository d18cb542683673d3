/*
 * View data, read by Gson, for the scroll views. It applies the optional scroll magnet, scroll bar
 * visibility, starting scroll position and fling setting to a MagnetScroll after the base ViewData
 * is injected. A null field means that property of the view is left unchanged.
 */
package com.allatra.ui.views.scroll;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.ViewData;

public class ScrollData extends ViewData {

    /**
     * The scroll target is passed to MagnetScroll.scrollTo, so each view decides which axis it
     * applies to.
     */
    @SerializedName("scrollPosition")
    public DimensionUnit scrollPosition;

    @SerializedName("scrollMode")
    public String scrollMode = "vertical";

    /**
     * Read from the JSON key "stickyScrollPositions" even though the field is named scrollMagnet.
     */
    @SerializedName("stickyScrollPositions")
    public ScrollMagnet scrollMagnet;

    @SerializedName("hideScrollBar")
    public Boolean hideScrollBar;

    @SerializedName("flingEnabled")
    public Boolean flingEnabled;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        // Injection stops when assertInstanceOf returns true; otherwise the view is cast to
        // MagnetScroll below.
        if (Assertions.assertInstanceOf(view, MagnetScroll.class)) {
            return;
        }

        MagnetScroll magnetScroll = (MagnetScroll) view;
        // The magnet and scroll bars are set before the scroll position, and fling is set last.
        injectScrollMagnet(magnetScroll);
        injectScrollBarVisibility(magnetScroll);
        injectScrollPosition(magnetScroll);
        injectFlingEnabled(magnetScroll);
    }

    private void injectFlingEnabled(MagnetScroll magnetScroll) {
        if (flingEnabled == null) {
            return;
        }
        magnetScroll.setFlingEnabled(this.flingEnabled);
    }

    private void injectScrollMagnet(MagnetScroll magnetScroll) {
        if (scrollMagnet == null) {
            return;
        }
        magnetScroll.setScrollMagnet(scrollMagnet);
    }

    private void injectScrollBarVisibility(MagnetScroll magnetScroll) {
        if (hideScrollBar == null) {
            return;
        }

        // One flag drives both axes, so true hides both scroll bars and false shows both.
        magnetScroll.setHorizontalScrollBarEnabled(!hideScrollBar);
        magnetScroll.setVerticalScrollBarEnabled(!hideScrollBar);
    }

    private void injectScrollPosition(MagnetScroll magnetScroll) {
        if (scrollPosition == null) {
            return;
        }
        magnetScroll.scrollTo(scrollPosition);
    }
}
