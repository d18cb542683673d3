/*
 * Contract for containers that expose a PercentHelper and their measured size.
 */
package com.allatra.ui.views.percent;

public interface PercentLayout {
    PercentHelper getPercentParamsHelper();

    int getMeasuredWidth();

    int getMeasuredHeight();
}
