/*
 * An axis-aligned RectF built from origin and size, so (10, 20, 100, 50) ends at right 110, bottom
 * 70.
 */
package com.allatra.libui.views.view;

import android.graphics.RectF;

@SuppressWarnings("WeakerAccess")
public class ViewPort extends RectF {

    public ViewPort() {
    }

    public ViewPort(float x, float y, float width, float height) {
        super(x, y, x + width, y + height);
    }

}
