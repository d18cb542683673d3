/*
 * Gson-mapped description of a navigation drawer: its id, gravity and background color, its layout
 * and actions given both as file names and as parsed data, and its locale and image resources.
 * ScreenPojo can carry one of these.
 */
package com.allatra.ui.screen;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.Action;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerPojo {

    @SerializedName("id")
    public String drawerId;

    @SerializedName("gravity")
    public String gravity;

    @SerializedName("bgColor")
    public Shade rootColor;

    @SerializedName("layoutFile")
    public String drawerStr;

    @SerializedName("actionsFile")
    public String actionsStr;

    @SerializedName("locale")
    public String locale;

    @SerializedName("localeDirectories")
    public List<String> localeDirectories;

    /**
     * localesData starts empty here, and imageData starts empty in the no-arg constructor. Both
     * are empty maps when Gson builds the object and the JSON lacks them, while lists and strings
     * stay null.
     */
    @SerializedName("localesData")
    public Map<String, String> localesData = new HashMap<>();

    @SerializedName("imageData")
    public Map<String, String> imageData;

    @SerializedName("imageDirectories")
    public List<String> imageDirectories;

    @SerializedName("layoutData")
    public List<ViewData> drawerData;

    @SerializedName("actionsData")
    public Map<String, Action> actionsData;

    /**
     * Gson uses this constructor when one exists, so imageData is never null after parsing unless
     * the JSON sets it to null.
     */
    public DrawerPojo() {
        imageData = new HashMap<>();
    }

    /**
     * Builds a drawer from parsed data. The id, gravity, color, file names, locale and directory
     * lists stay null, and a null map passed in replaces the defaults.
     */
    public DrawerPojo(List<ViewData> drawerData, Map<String, Action> actionsData, Map<String, String> localesData, Map<String, String> imageData) {
        this.drawerData = drawerData;
        this.actionsData = actionsData;
        this.localesData = localesData;
        this.imageData = imageData;
    }
}
