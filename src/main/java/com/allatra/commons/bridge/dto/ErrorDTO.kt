/*
 * Error fields for Gson replies; code defaults to 0, message to null.
 */
package com.allatra.commons.bridge.dto

import com.google.gson.annotations.SerializedName

open class ErrorDTO(
        @SerializedName("code") var errorCode: Int = 0,
        @SerializedName("errMessage") val message: String? = null
)
