/*
 * Describes a side drawer as read from JSON by Gson, with each field bound to the key named in its
 * annotation. Layout and actions can arrive inline as data or as a file string. Locale and image
 * sources come as directory lists or key-value maps.
 */
package com.allatra.libui.screen;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.Action;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerPojo {
    @SerializedName("id")           public String drawerId;
    @SerializedName("layoutData")   public List<ViewData> drawerData;
    @SerializedName("layoutFile")   public String drawerStr;
    @SerializedName("actionsData")  public Map<String, Action> actionsData;
    @SerializedName("actionsFile")  public String actionsStr;
    @SerializedName("locale")       public String locale;
    @SerializedName("localeDirectories")    public List<String> localeDirectories;
    /**
     * Starts as an empty map, so a drawer built with the no-arg constructor never has a null map
     * here. The four-argument constructor replaces it with whatever it is given.
     */
    @SerializedName("localesData")   public Map<String, String> localesData = new HashMap<>();
    @SerializedName("imageDirectories")     public List<String> imageDirectories;
    @SerializedName("imageData")     public Map<String, String> imageData = new HashMap<>();
    @SerializedName("bgColor")      public Shade rootColor;
    @SerializedName("gravity")      public String gravity;

    public DrawerPojo() {
    }

    /**
     * Sets only the layout, actions, locale and image data. The id, file strings, directories,
     * color and gravity stay null.
     */
    public DrawerPojo(List<ViewData> drawerData, Map<String, Action> actionsData, Map<String, String> localesData, Map<String, String> imageData) {
        this.drawerData = drawerData;
        this.actionsData = actionsData;
        this.localesData = localesData;
        this.imageData = imageData;
    }

}
