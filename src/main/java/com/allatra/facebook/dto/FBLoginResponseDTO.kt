/*
 * Gson-mapped result of a Facebook login, holding a status code, an error message, the token and a
 * user name.
 */
package com.allatra.facebook.dto

import com.google.gson.annotations.SerializedName

data class FBLoginResponseDTO(
    @SerializedName("code")
    var code: Int? = null,

    @SerializedName("errorMessage")
    var errorMessage: String? = null,

    @SerializedName("token")
    val token: FBTokenDTO? = null,

    @SerializedName("userName")
    var userName: String? = null
)
