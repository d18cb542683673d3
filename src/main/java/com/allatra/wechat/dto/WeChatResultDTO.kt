/*
 * Holds the result passed back as JSON: an errorCode plus an optional message and code.
 */
package com.allatra.wechat.dto

import com.google.gson.annotations.SerializedName

data class WeChatResultDTO(
    @SerializedName("errorCode") val errorCode: Int,
    @SerializedName("message") val message: String? = null,
    @SerializedName("code") val code: String? = null
)
