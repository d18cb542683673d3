/*
 * Base Gson payload for UI events, carrying the event name and the id under the JSON keys
 * eventName and id.
 */
package com.allatra.ui.dto;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UIEventCallbackPojo {

    @SerializedName("eventName")
    public String eventName;

    @SerializedName("id")
    public String id;

}
