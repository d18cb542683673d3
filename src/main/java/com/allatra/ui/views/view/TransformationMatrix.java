/*
 * Gson-mapped set of optional transforms: translations as dimension units, and rotation, scale and
 * pivot as plain floats. ViewData sets rotation and scale on the view and copies pivot and
 * translation into its PercentParams, skipping nulls.
 */
package com.allatra.ui.views.view;

import com.google.gson.annotations.SerializedName;

public class TransformationMatrix {
    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    @SerializedName("translationX")
    public DimensionUnit translationX;
    @SerializedName("translationY")
    public DimensionUnit translationY;
    @SerializedName("rotation")
    public Float rotation;
    @SerializedName("scaleX")
    public Float scaleX;
    @SerializedName("scaleY")
    public Float scaleY;
    @SerializedName("pivotX")
    public Float pivotX;
    @SerializedName("pivotY")
    public Float pivotY;
}
