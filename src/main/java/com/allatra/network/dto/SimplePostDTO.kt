package com.allatra.network.dto

import com.allatra.commons.bridge.dto.CallbackDTO
import com.google.gson.annotations.SerializedName

/**
 * A form POST of body to url; headers default to none and retries may be null. Every field has a
 * default, so Gson builds it through the no-argument constructor and an absent key keeps its default.
 */
data class SimplePostDTO(
    @SerializedName("url") val url: String = "",
    @SerializedName("headers") val headers: Map<String, String> = mapOf(),
    @SerializedName("body") val body: String = "",
    @SerializedName("retries") val retries: Long? = null
) : CallbackDTO()
