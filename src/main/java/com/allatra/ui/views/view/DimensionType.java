/*
 * Source-retained annotation listing the unit suffixes a DimensionUnit can carry: dp, sp, percent,
 * px, auto and byAspect, plus an undefined value.
 */
package com.allatra.ui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DimensionType {
    String DimensionTypeUndefined = "";
    String DimensionTypePoint = "dp";
    String DimensionTypeSP = "sp";
    String DimensionTypePercent = "%";
    String DimensionTypeAuto = "auto";
    String DimensionTypePixel = "px";
    String DimensionTypeByAspect = "byAspect";
    /**
     * The String constructor of DimensionUnit takes the first entry here contained in its text;
     * Undefined is left out of this list.
     */
    String[] all = new String[]{DimensionTypeAuto, DimensionTypeByAspect, DimensionTypePercent, DimensionTypePoint, DimensionTypePixel, DimensionTypeSP};
}
