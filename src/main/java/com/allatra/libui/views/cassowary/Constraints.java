/*
 * A Gson-mapped holder of raw constraint values, each field bound to the JSON key of the same
 * name. CassowaryHelper reads it to fill ConstraintLayout params.
 */
package com.allatra.libui.views.cassowary;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.views.view.DimensionUnit;

public class Constraints {
    /**
     * Anchor fields hold the string ids of other views, resolved through a ViewRegistry; left and
     * right become start and end.
     */
    @SerializedName("bottomToBottom")
    public String bottomToBottom;

    @SerializedName("bottomToTop")
    public String bottomToTop;

    @SerializedName("leftToLeft")
    public String leftToLeft;

    @SerializedName("leftToRight")
    public String leftToRight;

    @SerializedName("rightToLeft")
    public String rightToLeft;

    @SerializedName("rightToRight")
    public String rightToRight;

    @SerializedName("topToBottom")
    public String topToBottom;

    @SerializedName("topToTop")
    public String topToTop;

    @SerializedName("baselineToBaseline")
    public String baselineToBaseline;

    /**
     * centerTo replaces all four edge anchors; centerXTo and centerYTo replace only their own
     * axis, and they win over centerTo.
     */
    @SerializedName("centerTo")
    public String centerTo;

    @SerializedName("centerXTo")
    public String centerXTo;

    @SerializedName("centerYTo")
    public String centerYTo;

    /**
     * Boxed so that an absent bias stays null and is not written, unlike 0.
     */
    @SerializedName("horizontalBias")
    public Float horizontalBias;

    @SerializedName("verticalBias")
    public Float verticalBias;

    /**
     * Width bounds resolve against the parent width, height bounds against the parent height.
     */
    @SerializedName("minWidth")
    public DimensionUnit minWidth;

    @SerializedName("maxWidth")
    public DimensionUnit maxWidth;

    @SerializedName("minHeight")
    public DimensionUnit minHeight;

    @SerializedName("maxHeight")
    public DimensionUnit maxHeight;

}
