/*
 * Names the unit suffixes a dimension string may carry.
 */
package com.allatra.libui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DimensionType {
    String DimensionTypePoint = "dp";
    String DimensionTypeSP = "sp";
    String DimensionTypePixel = "px";
    String DimensionTypePercent = "%";
    String DimensionTypeAuto = "auto";
    String DimensionTypeByAspect = "byAspect";
    String DimensionTypeUndefined = "";

    /**
     * Excludes the undefined type. DimensionUnit scans this array in order and takes the first
     * suffix found anywhere in its input string.
     */
    String[] all = {
            DimensionTypeAuto,
            DimensionTypeByAspect,
            DimensionTypePercent,
            DimensionTypePoint,
            DimensionTypePixel,
            DimensionTypeSP
    };
}
