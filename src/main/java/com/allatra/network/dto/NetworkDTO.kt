/*
 * Gson-mapped request holding only a URL on top of CallbackDTO.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

internal data class NetworkDTO(
    @SerializedName("url") val url: String
) : CallbackDTO()
