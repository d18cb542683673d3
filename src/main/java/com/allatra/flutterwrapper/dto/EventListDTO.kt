/*
 * Gson maps the JSON keys "event" and "data" onto type and a string list.
 */
package com.allatra.flutterwrapper.dto

import com.google.gson.annotations.SerializedName

data class EventListDTO(
    @SerializedName("event")
    val type: String,
    @SerializedName("data")
    val data: List<String>
)
