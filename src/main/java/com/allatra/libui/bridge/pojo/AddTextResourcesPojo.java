/*
 * Payload that adds a raw text map to one screen's text resources, chosen by screenId.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("ALL")
public class AddTextResourcesPojo extends GetTextResourcesPojo {

    @SerializedName("rawResources")
    public Map<String, String> rawResources;
}
