/*
 * Gson-mapped payload holding one string under the JSON key "email".
 */
package com.allatra.device.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class EmailDTO(
    @SerializedName("email")
    val email: String
) : CallbackDTO()
