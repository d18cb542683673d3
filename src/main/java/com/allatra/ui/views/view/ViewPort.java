/*
 * RectF built from a position and a size instead of four edges.
 */
package com.allatra.ui.views.view;

import android.graphics.RectF;

public class ViewPort extends RectF {

    ///////////////////////////
    /////////// METHODS
    ///////////////////////////
    public ViewPort() {
        super();
    }

    public ViewPort(float left, float top, float width, float height) {
        // Right and bottom are derived from the size, e.g. (10, 20, 100, 50) gives right 110 and
        // bottom 70.
        super(left, top, left + width, top + height);
    }
}
