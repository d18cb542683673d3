package com.allatra.commons.parsing

import com.allatra.commons.utils.StorageUtils

object CommonJSONParser : JSONParser {

    override fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return StorageUtils.fromJson(json, classOfT)
    }

    inline fun <reified T> fromJson(json: String): T = fromJson(json, T::class.java)

    override fun toJson(src: Any): String {
        return StorageUtils.toJson(src)
    }
}
