/*
 * Gson-mapped request carrying one nullable event name under the JSON key event.
 */
package com.allatra.commons.bridge.dto;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SubscribeForEventDTO extends CallbackDTO {

    @Nullable
    @SerializedName("event")
    public String event;
}
