/*
 * String values naming how PercentTextView fits text: fit auto-sizes, stretch grows text and the
 * view, ellipsize truncates, none applies the raw size.
 */
package com.allatra.ui.views.text;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ShrinkModes used in {@link PercentTextView}.
 */
@StringDef({ShrinkMode.ShrinkModeAutoSize, ShrinkMode.ShrinkModeStretch, ShrinkMode.ShrinkModeEllipsize, ShrinkMode.ShrinkModeNone })
@Retention(RetentionPolicy.SOURCE)
public @interface ShrinkMode {
    String ShrinkModeAutoSize = "fit";
    String ShrinkModeStretch = "stretch";
    String ShrinkModeEllipsize = "ellipsize";
    String ShrinkModeNone = "none";
}
