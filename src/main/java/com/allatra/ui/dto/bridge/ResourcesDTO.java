/*
 * Bridge message carrying locale and image data, their directories, the current locale and the
 * status bar settings.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ResourcesDTO extends CallbackDTO {

    /**
     * The JSON key is localeData while the field is localesData. Both maps start empty, so an
     * absent key leaves an empty map rather than null, while the two directory lists stay null
     * when absent.
     */
    @SerializedName("localeData")
    public Map<String, String> localesData = new HashMap<>();

    @SerializedName("locale")
    public String locale;

    @SerializedName("imageData")
    public Map<String, String> imageData = new HashMap<>();

    @SerializedName("imageDirectories")
    public List<String> imageDirectories;

    @SerializedName("localeDirectories")
    public List<String> localeDirectories;

    @SerializedName("statusBar")
    public StatusBarDTO statusBarPojo;
}
