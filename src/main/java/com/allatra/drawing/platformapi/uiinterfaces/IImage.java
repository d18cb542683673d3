/*
 * Extends the UIEntity contract with a viewport set as a float rectangle.
 */
package com.allatra.drawing.platformapi.uiinterfaces;

import android.graphics.RectF;

public interface IImage extends UIEntity{
    void setViewPort(RectF vp);
}
