/*
 * Carries one SQL string plus the fields inherited from CallbackDTO.
 */
package com.allatra.database.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class SingleRequestDTO(@SerializedName("sql") val sql: String) : CallbackDTO()
