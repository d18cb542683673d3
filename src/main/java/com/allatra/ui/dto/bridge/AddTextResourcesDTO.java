/*
 * Extends the screen-id message with a string-keyed map of raw resources, read from the
 * rawResources key.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AddTextResourcesDTO extends GetTextResourcesDTO {

    @SerializedName("rawResources")
    public Map<String, String> rawResources;
}
