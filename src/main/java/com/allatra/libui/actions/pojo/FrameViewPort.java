/*
 * Plain x, y, w and h fields read from JSON, giving one frame's position and size.
 */
package com.allatra.libui.actions.pojo;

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
