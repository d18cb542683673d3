/*
 * Gson-mapped request parameters. The JSON key "json" fills the body property, while headers,
 * progressCallback and retries are nullable and may be absent.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class PostJSONMultipartDTO(
    @SerializedName("url") val url: String,
    @SerializedName("headers") val headers: Map<String, String>?,
    @SerializedName("progressCallback") val progressCallback: String?,
    @SerializedName("json") val body: PostDataDTO,
    @SerializedName("retries") val retries: Long?
) : CallbackDTO()
