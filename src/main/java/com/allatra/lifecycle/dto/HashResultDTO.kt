/*
 * Gson-mapped result carrying a single hash string, extending ErrorDTO.
 */
package com.allatra.lifecycle.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

data class HashResultDTO(
    @SerializedName("hash") val hash: String
) : ErrorDTO()
