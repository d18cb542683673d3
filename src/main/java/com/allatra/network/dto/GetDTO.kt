/*
 * Gson-mapped GET request with a URL plus optional skip-cache flag, headers, progress callback
 * name, display file name and retry count, on top of CallbackDTO.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class GetDTO(
    @SerializedName("url") val url: String,
    @SerializedName("skipCached") val skipCached: Boolean?,
    @SerializedName("headers") val headers: Map<String, String>?,
    @SerializedName("progressCallback") val progressCallback: String?,
    @SerializedName("displayFileName") val displayFileName: String?,
    @SerializedName("retries") val retries: Long?
) : CallbackDTO()
