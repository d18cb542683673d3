/*
 * Holds view transform settings read from JSON: translations as dimension units, and pivots,
 * scales and rotation as plain floats. Boxed types let absent keys stay null.
 */
package com.allatra.libui.views.view;

import com.google.gson.annotations.SerializedName;

public class TransformationMatrix {
    @SerializedName("translationX")
    public DimensionUnit translationX;

    @SerializedName("translationY")
    public DimensionUnit translationY;

    @SerializedName("pivotX")
    public Float pivotX;

    @SerializedName("pivotY")
    public Float pivotY;

    @SerializedName("scaleX")
    public Float scaleX;

    @SerializedName("scaleY")
    public Float scaleY;

    @SerializedName("rotation")
    public Float rotation;
}
