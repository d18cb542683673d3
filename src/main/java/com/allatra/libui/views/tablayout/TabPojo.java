/*
 * One tab entry from JSON with an optional text source and an optional image. A null value is
 * skipped when the tab is built.
 */
package com.allatra.libui.views.tablayout;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.text.TextResource;

public class TabPojo {
    @SerializedName("textSource")
    public TextResource textSource;
    @SerializedName("imageSource")
    public ImageResource image;
}
