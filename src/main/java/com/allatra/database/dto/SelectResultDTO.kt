package com.allatra.database.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

/**
 * Each result row is a map whose values may be null.
 */
data class SelectResultDTO(@SerializedName("result") val result: ArrayList<out Map<String, Any?>>) : ErrorDTO()
