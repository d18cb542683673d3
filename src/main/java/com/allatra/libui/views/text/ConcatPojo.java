/*
 * One concatenation part, either literal text or a resource id. Its separator stays empty when the
 * JSON omits it.
 */
package com.allatra.libui.views.text;

import com.google.gson.annotations.SerializedName;

public class ConcatPojo {
    @SerializedName("text")
    public String text;
    @SerializedName("separator")
    public String separator = "";
    @SerializedName("resId")
    public String resId;
}
