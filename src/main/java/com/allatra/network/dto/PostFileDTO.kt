/*
 * Gson-mapped parameters for a file upload: target URL, content type, headers and local file path.
 * The progressCallback, offset and chunkSize fields are nullable, so they may be absent.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class PostFileDTO(
    @SerializedName("url") val url: String,
    @SerializedName("contentType") val contentType: String,
    @SerializedName("headers") val headers: Map<String, String>,
    @SerializedName("filePath") val filePath: String,
    @SerializedName("progressCallback") val progressCallback: String?,
    @SerializedName("offset") val offset: Long?,
    @SerializedName("chunkSize") val chunkSize: Long?
) : CallbackDTO()
