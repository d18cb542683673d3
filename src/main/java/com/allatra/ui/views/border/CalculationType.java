/*
 * String constants for Border.calculationType. In Border's switches, "proportional" and the empty
 * value both pick width or height per corner.
 */
package com.allatra.ui.views.border;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CalculationType {
    String CalculationTypeUndefined = "";
    String CalculationTypeByWidth = "byWidth";
    String CalculationTypeByHeight = "byHeight";
    String CalculationTypeProportional = "proportional";
}
