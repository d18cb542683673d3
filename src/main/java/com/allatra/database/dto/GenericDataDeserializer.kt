/*
 * Converts a Gson element into a GenericDataDTO. Arrays fill the list and set isList to true.
 * Every other element goes through the map path with isList false. Payloads whose text is under
 * three characters, such as "[]" or "{}", return null and produce no DTO.
 */
package com.allatra.database.dto

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import timber.log.Timber

class GenericDataDeserializer : JsonDeserializer<GenericDataDTO> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GenericDataDTO? {
        Timber.i("Trying to parse $json")

        // Null and empty payloads such as [] or {} yield no data
        return if (json.isJsonNull || json.toString().length < 3) null else if (json.isJsonArray) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a
            // List<JsonElement> instead of a raw list.
            GenericDataDTO(context.deserialize(json, object : TypeToken<List<JsonElement>>() {}.type), null, true)
        } else {
            GenericDataDTO(null, context.deserialize(json, object : TypeToken<Map<String, JsonElement>>() {}.type), false)
        }
    }
}
