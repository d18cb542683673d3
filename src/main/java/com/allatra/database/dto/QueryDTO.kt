/*
 * Describes a request against one table, with a dbFields string map, optional executeSQLs
 * statements, a data payload and nested named queries of the same shape. Callback fields come from
 * CallbackDTO.
 */
package com.allatra.database.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

class QueryDTO(@SerializedName("queries") val queries: MutableMap<String, QueryDTO>?,
               @SerializedName("executeSQLs") val executeSQLs: MutableList<String>?,
               @SerializedName("table") val table: String,
               @SerializedName("dbFields") val dbFields: MutableMap<String, String>,
               @SerializedName("data") val data: GenericDataDTO?) : CallbackDTO()
