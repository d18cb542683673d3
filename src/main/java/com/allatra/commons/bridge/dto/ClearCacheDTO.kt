package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson uses the no-arg constructor and an absent silent reads true.
 */
data class ClearCacheDTO(
        @SerializedName("silent") val silent: Boolean = true,
        @SerializedName("message") val message: String? = null
) : CallbackDTO()
