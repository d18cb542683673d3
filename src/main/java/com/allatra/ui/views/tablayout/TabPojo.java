package com.allatra.ui.views.tablayout;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.text.TextResource;

/**
 * JSON-mapped description of one tab: an optional image source under "imageSource" and an optional
 * text source under "textSource".
 */
public class TabPojo {
    @SerializedName("imageSource")
    public ImageResource image;
    @SerializedName("textSource")
    public TextResource textSource;
}
