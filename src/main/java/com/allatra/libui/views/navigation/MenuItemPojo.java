/*
 * Gson-mapped entry for one bottom-navigation item: a text resource for its title and an image
 * resource for its icon.
 */
package com.allatra.libui.views.navigation;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.text.TextResource;

public class MenuItemPojo {
    @SerializedName("textSource")
    public TextResource textSource;
    @SerializedName("imageSource")
    public ImageResource image;
}
