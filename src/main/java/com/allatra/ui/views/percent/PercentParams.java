/*
 * Params contract the helper works through: it reads the percent node and writes back the final
 * pixel size, margins and gravity.
 */
package com.allatra.ui.views.percent;

public interface PercentParams {
    void setGravity(int gravity);

    PercentParamsNode percent();

    void setLeft(int dpToPx);

    void setTop(int dpToPx);

    void setRight(int dpToPx);

    void setBottom(int dpToPx);

    void setWidth(int width);

    void setHeight(int height);
}
