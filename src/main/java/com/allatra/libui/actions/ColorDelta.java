/*
 * Gson-mapped per-channel colour change; the boxed Integer fields stay null when their key is
 * absent.
 */
package com.allatra.libui.actions;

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
