/*
 * Callback that receives a new width and height as two ints.
 */
package com.allatra.libui.views.percent;

public interface PercentParentListener {
    void onSizeChanged(int w, int h);
}
