/*
 * Event with one optional string payload, mapped by Gson; data stays null when the key is omitted.
 */
package com.allatra.flutterwrapper.dto

import com.google.gson.annotations.SerializedName

data class EventSingleDTO(
    @SerializedName("event")
    val type: String,
    @SerializedName("data")
    val data: String? = null
)
