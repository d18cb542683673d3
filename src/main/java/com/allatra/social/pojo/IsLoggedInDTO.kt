/*
 * Gson-mapped reply holding an isLoggedIn flag, built on ErrorDTO here.
 */
package com.allatra.social.pojo

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class IsLoggedInDTO(
        @SerializedName("isLoggedIn") var isLoggedIn: Boolean
) : ErrorDTO()
