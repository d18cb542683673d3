/*
 * Gson-mapped payload holding one string under the JSON key "uri".
 */
package com.allatra.device.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class LaunchBrowserDTO(
    @SerializedName("uri")
    val uri: String
) : CallbackDTO()
