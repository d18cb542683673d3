/*
 * Holds an event name and an optional string parameter map, read by Gson from the JSON keys "name"
 * and "params".
 */
package com.allatra.analytics.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class TrackEventDTO(
    @SerializedName("name")
    val name: String,

    @SerializedName("params")
    val params: Map<String, String>? = null

) : CallbackDTO()
