/*
 * A Gson-mapped holder for a child's constraints. Each string names a view that CassowaryHelper
 * resolves through the registry, and null means the constraint is unset.
 */
package com.allatra.ui.views.cassowary;

import com.google.gson.annotations.SerializedName;

public class Constraints {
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
     * centerTo sets all four edges to one view. centerXTo and centerYTo each set one axis and win
     * over centerTo.
     */
    @SerializedName("centerTo")
    public String centerTo;

    @SerializedName("centerXTo")
    public String centerXTo;

    @SerializedName("centerYTo")
    public String centerYTo;

    /**
     * A boxed Float, so null can mean unset, which is distinct from a bias of 0.
     */
    @SerializedName("verticalBias")
    public Float verticalBias;

    @SerializedName("horizontalBias")
    public Float horizontalBias;
}
