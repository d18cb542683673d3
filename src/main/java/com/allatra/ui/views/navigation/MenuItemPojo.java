/*
 * One bottom menu entry read by Gson, made of an optional icon source and an optional title
 * source; BottomNavData skips whichever of the two is null.
 */
package com.allatra.ui.views.navigation;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.text.TextResource;

public class MenuItemPojo {
    @SerializedName("imageSource")
    public ImageResource image;
    @SerializedName("textSource")
    public TextResource textSource;
}
