/*
 * Source-only annotation listing the string values accepted as a shrink mode, each checked by
 * PercentTextHelper.
 */
package com.allatra.libui.views.text;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShrinkMode {
    String ShrinkModeAutoSize = "fit";
    String ShrinkModeNone = "none";
    String ShrinkModeStretch = "stretch";
    String ShrinkModeEllipsize = "ellipsize";
}
