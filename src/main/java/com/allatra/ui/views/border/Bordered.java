/*
 * View methods that BorderHelper needs from its owner; BorderHelper also casts the implementor to
 * View, so it must be one.
 */
package com.allatra.ui.views.border;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public interface Bordered {

    float getAlpha();

    BorderHelper getBorderHelper();

    int getLayerType();

    void setLayerType(int layerType, Paint paint);

    void setBackground(Drawable background);

    void setBackgroundColor(int color);

    ViewGroup.LayoutParams getLayoutParams();

    void invalidate();
}
