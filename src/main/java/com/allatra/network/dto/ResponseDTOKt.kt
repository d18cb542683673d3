/*
 * Converts a Retrofit response into a ResponseDTO with its code and message. It takes the success
 * body text, or the error body if that is null.
 */
@file:JvmName("ResponseDTOKt")

package com.allatra.network.dto

import okhttp3.ResponseBody
import retrofit2.Response

fun createFromResponse(resp: Response<ResponseBody>): ResponseDTO {
    val code = resp.code()
    val msg = resp.message()
    val body = resp.body()?.string() ?: resp.errorBody()?.string()

    return ResponseDTO(code, msg, body)
}
