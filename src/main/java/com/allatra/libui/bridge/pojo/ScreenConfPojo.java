/*
 * Reply that getScreenConfig sends to JavaScript: screen size in pixels, display density scale and
 * dpi, plus the callback name.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class ScreenConfPojo extends CallbackPojo {

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("scale")
    public float scale;

    @SerializedName("dpi")
    public int dpi;
}
