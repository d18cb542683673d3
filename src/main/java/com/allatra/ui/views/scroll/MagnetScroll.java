/*
 * Common contract of the horizontal and vertical magnet scroll views, used by ScrollData to set up
 * either one. The getters and scroll bar setters match methods that View already provides.
 */
package com.allatra.ui.views.scroll;

import com.allatra.ui.views.view.DimensionUnit;

public interface MagnetScroll {

    ScrollHelper getHelper();

    void setFlingEnabled(boolean isFlingEnabled);

    void scrollTo(DimensionUnit dimensionUnit);

    void setScrollX(int value);

    void setScrollY(int value);

    void setScrollMagnet(ScrollMagnet scrollMagnet);

    int getScrollX();

    int getScrollY();

    void setHorizontalScrollBarEnabled(boolean enabled);

    void setVerticalScrollBarEnabled(boolean enabled);

}
