/*
 * Gson-mapped payload holding one string under the JSON key "domain".
 */
package com.allatra.device.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class ClearCookieDTO(
    @SerializedName("domain")
    val domain: String
) : CallbackDTO()
