/*
 * Per-channel color change read by Gson; each channel is a boxed Integer, so a channel missing
 * from JSON stays null.
 */
package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;

public class ColorDelta {
    @SerializedName("r")
    public Integer r;
    @SerializedName("g")
    public Integer g;
    @SerializedName("b")
    public Integer b;
    @SerializedName("a")
    public Integer a;

}
