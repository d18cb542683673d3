/*
 * Request giving a file's url, name and type, plus inherited callback and engine id.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

data class OpenCachedFileDTO(
        @SerializedName("url") val url: String,
        @SerializedName("fileName") val fileName: String,
        @SerializedName("type") val type: String
) : CallbackDTO()
