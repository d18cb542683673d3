/*
 * Common surface of the vertical and horizontal magnet scroll views, through which ScrollData
 * configures either one.
 */
package com.allatra.libui.views.scroll;

import com.allatra.libui.views.view.DimensionUnit;

public interface MagnetScroll {
    void setFlingEnabled(boolean flingEnabled);

    void scrollTo(DimensionUnit diffPosition);

    void setScrollMagnet(ScrollMagnet scrollMagnet);

    void setVerticalScrollBarEnabled(boolean enabled);

    void setHorizontalScrollBarEnabled(boolean enabled);
}
