/*
 * Plain Gson holder for a mask pattern string and its placeholder.
 */
package com.allatra.ui.views.text.mask;

import com.google.gson.annotations.SerializedName;

public class MaskPojo {
    @SerializedName("pattern")
    public String pattern;

    @SerializedName("placeholder")
    public String placeholder;
}
