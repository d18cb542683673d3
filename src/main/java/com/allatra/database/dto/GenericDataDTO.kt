/*
 * Holds a JSON payload as either a list or a map, with isList saying which one is filled.
 */
package com.allatra.database.dto

import com.google.gson.JsonElement

data class GenericDataDTO(val list: List<JsonElement>? = null, val map: Map<String, JsonElement>? = null, val isList: Boolean)
