/*
 * String constants choosing which view side Border measures widths and radii against. The
 * source-only annotation restricts the allowed values at compile time.
 */
package com.allatra.libui.views.border;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({
    CalculationType.CalculationTypeByHeight,
    CalculationType.CalculationTypeByWidth,
    CalculationType.CalculationTypeProportional,
    CalculationType.CalculationTypeUndefined
})
public @interface CalculationType {

  String CalculationTypeByHeight = "byHeight";

  String CalculationTypeByWidth = "byWidth";

  String CalculationTypeProportional = "proportional";

  // Border treats this empty value as unset; in the corner switch it falls to the per-axis
  // default.
  String CalculationTypeUndefined = "";
}
