/*
 * Layout params that PercentHelper can read settings from and write the resolved size, gravity and
 * margins into.
 */
package com.allatra.libui.views.percent;

public interface PercentParams {
    PercentParamsNode percent();
    void setWidth(int width);
    void setHeight(int height);
    void setGravity(int gravity);
    void setTop(int top);
    void setLeft(int left);
    void setRight(int right);
    void setBottom(int bottom);
}
