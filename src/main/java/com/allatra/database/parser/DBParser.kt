/*
 * Parses JSON with a Gson instance that routes GenericDataDTO through GenericDataDeserializer, but
 * serializes through StorageUtils.toJson, so writing never uses that custom reader.
 */
package com.allatra.database.parser

import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.database.dto.GenericDataDTO
import com.allatra.database.dto.GenericDataDeserializer

object DBParser : JSONParser {
    private val reader = StorageUtils.createGson(
        mapOf(
            Pair(GenericDataDTO::class.java, GenericDataDeserializer())
        ),
        true,
        false
    )

    override fun <T> fromJson(json: String, classOfT: Class<T>): T {
        return reader.fromJson(json, classOfT)
    }

    override fun toJson(src: Any): String = StorageUtils.toJson(src)

}
