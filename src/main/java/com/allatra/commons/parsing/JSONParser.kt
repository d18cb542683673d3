package com.allatra.commons.parsing

interface JSONParser {

    fun toJson(src: Any): String

    fun <T> fromJson(json: String, classOfT: Class<T>): T
}
