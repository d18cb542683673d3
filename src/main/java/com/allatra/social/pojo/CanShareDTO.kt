/*
 * Gson-mapped reply holding a canShare flag, built on ErrorDTO.
 */
package com.allatra.social.pojo

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class CanShareDTO(
        @SerializedName("canShare") var canShare: Boolean
) : ErrorDTO()
