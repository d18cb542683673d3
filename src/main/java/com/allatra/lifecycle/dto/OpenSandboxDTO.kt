/*
 * Gson-mapped payload holding a required launch type string and an optional destroy callback
 * string, extending CallbackDTO.
 */
package com.allatra.lifecycle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class OpenSandboxDTO(
    @SerializedName("launchType") val launchType: String,
    @SerializedName("destroyCallback") val destroyCallback: String?
) : CallbackDTO()
