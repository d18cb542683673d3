/*
 * Gson-mapped reply holding a canLogin flag, built on ErrorDTO.
 */
package com.allatra.social.pojo

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class CanLoginDTO(
        @SerializedName("canLogin") var canLogin: Boolean
) : ErrorDTO()
