/*
 * Gson-mapped payload pairing two strings, stored under the JSON keys "packageName" and "content".
 */
package com.allatra.device.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class LaunchAppDTO(
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("content")
    val content: String,
) : CallbackDTO()
