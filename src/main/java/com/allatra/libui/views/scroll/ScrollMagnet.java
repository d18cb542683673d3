/*
 * Gson-mapped magnet offset and snap points, both DimensionUnit values that ScrollHelper converts
 * to pixels.
 */
package com.allatra.libui.views.scroll;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.List;

public class ScrollMagnet {
    @SerializedName("points")
    public List<DimensionUnit> points;

    @SerializedName("magnet")
    public DimensionUnit magnet;
}
