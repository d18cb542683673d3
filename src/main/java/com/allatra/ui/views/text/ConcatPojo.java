/*
 * Gson-mapped holder for resId, text and separator; separator starts as an empty string rather
 * than null.
 */
package com.allatra.ui.views.text;

import com.google.gson.annotations.SerializedName;

public class ConcatPojo {
    @SerializedName("resId")
    public String resId;

    @SerializedName("text")
    public String text;

    @SerializedName("separator")
    public String separator = "";
}
