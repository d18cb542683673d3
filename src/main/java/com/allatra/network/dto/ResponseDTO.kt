/*
 * Gson skips the @Transient errCode and errMessage; they are passed to ErrorDTO's constructor
 * instead.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class ResponseDTO(
    @Transient var errCode: Int = 0,
    @Transient val errMessage: String? = null,
    @SerializedName("body") val body: String?
) : ErrorDTO(errCode, errMessage)
