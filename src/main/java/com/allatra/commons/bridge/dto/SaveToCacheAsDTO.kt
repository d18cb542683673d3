/*
 * Request with source and url strings, plus inherited callback and engine id.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

data class SaveToCacheAsDTO(
        @SerializedName("source") val source: String,
        @SerializedName("url") val url: String
) : CallbackDTO()
