/*
 * Carries an optional SQL string, an optional mapKeyField and nested named SelectDTOs, plus the
 * fields it inherits from CallbackDTO.
 */
package com.allatra.database.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class SelectDTO(
        @SerializedName("queries") val queries: MutableMap<String, SelectDTO>?,
        @SerializedName("sql") val sql: String?,
        @SerializedName("mapKeyField") val mapKeyField: String?) : CallbackDTO()
