package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

/**
 * With no no-arg constructor, Gson skips defaults, so an absent silent reads false.
 */
data class ClearCacheDTO(
        @SerializedName("silent") val silent: Boolean = true,
        @SerializedName("message") val message: String?
) : CallbackDTO()
