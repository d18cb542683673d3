/*
 * Payload for setupDefaultResources: a locale, inline text and image maps, optional directories to
 * load them from, and an optional status bar setup. Both maps start empty, so a payload that omits
 * them still yields non-null maps.
 */
package com.allatra.libui.bridge.pojo;

import com.allatra.ui.dto.bridge.StatusBarDTO;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class ResourcesPojo extends CallbackPojo {

    @SerializedName("locale")
    public String locale;

    @SerializedName("localeData")
    public Map<String, String> localesData = new HashMap<>();

    @SerializedName("imageData")
    public Map<String, String> imageData = new HashMap<>();

    @SerializedName("localeDirectories")
    public List<String> localeDirectories;

    @SerializedName("imageDirectories")
    public List<String> imageDirectories;

    @SerializedName("statusBar")
    public StatusBarDTO statusBarPojo;
}
