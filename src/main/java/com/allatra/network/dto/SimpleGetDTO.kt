/*
 * Gson-mapped parameters for a GET: target URL, skipCached flag, optional headers and retries, and
 * a non-null progressCallback identifier.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class SimpleGetDTO(
    @SerializedName("url") val url: String,
    @SerializedName("skipCached") val skipCached: Boolean,
    @SerializedName("headers") val headers: Map<String, String>?,
    @SerializedName("progressCallback") val progressCallback: String,
    @SerializedName("retries") val retries: Long?
) : CallbackDTO()
