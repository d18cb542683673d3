/*
 * Plain holder for a frame rectangle's position and size under the JSON keys x, y, w and h.
 */
package com.allatra.ui.actions.pojo;

import com.google.gson.annotations.SerializedName;

public class FrameViewPort {
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("w")
    public float w;
    @SerializedName("h")
    public float h;


}
