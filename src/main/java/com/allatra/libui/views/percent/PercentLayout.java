/*
 * Implemented by percent containers to expose their PercentHelper and their measured size.
 */
package com.allatra.libui.views.percent;

public interface PercentLayout {
    PercentHelper getPercentParamsHelper();
    int getMeasuredWidth();
    int getMeasuredHeight();
}
