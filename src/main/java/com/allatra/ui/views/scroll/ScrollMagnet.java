/*
 * Gson-mapped snap settings: a magnet offset and the points a scroll can settle on.
 */
package com.allatra.ui.views.scroll;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.List;

public class ScrollMagnet {
    @SerializedName("magnet")
    public DimensionUnit magnet;

    @SerializedName("points")
    public List<DimensionUnit> points;
}
