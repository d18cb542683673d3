package com.allatra.commons.parsing

import com.google.gson.Gson
import com.allatra.commons.utils.StorageUtils

/*
 * Writes JSON with a Gson instance that also serializes null values.
 */
object SerializeNullsJSONParser : JSONParser {
    private val writer: Gson = StorageUtils.createGson(emptyMap(), false, false, true)

    override fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return StorageUtils.fromJson(json, classOfT)
    }

    override fun toJson(src: Any): String {
        return writer.toJson(src)
    }
}
