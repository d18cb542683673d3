/*
 * Converts media command JSON to and from DTOs with one Gson instance. That instance picks the
 * concrete CreateDTO or LoadDTO subtype from the "playerType" field, using the PlayerType constant
 * names as tags.
 */
package com.allatra.media

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.thirdparty.RuntimeTypeAdapterFactory
import com.allatra.media.dto.CreateAudioDTO
import com.allatra.media.dto.CreateDTO
import com.allatra.media.dto.CreateVideoDTO
import com.allatra.media.dto.LoadAudioDTO
import com.allatra.media.dto.LoadDTO
import com.allatra.media.dto.LoadVideoDTO

object MediaParser : JSONParser {

    // DTO subtypes are selected by the "playerType" field
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(CreateDTO::class.java, "playerType")
                .registerSubtype(CreateAudioDTO::class.java, PlayerType.AudioPlayer.name)
                .registerSubtype(CreateVideoDTO::class.java, PlayerType.VideoPlayer.name)
        )
        .registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(LoadDTO::class.java, "playerType")
                .registerSubtype(LoadAudioDTO::class.java, PlayerType.AudioPlayer.name)
                .registerSubtype(LoadVideoDTO::class.java, PlayerType.VideoPlayer.name)
        )
        .create()

    /**
     * Requesting CreateDTO or LoadDTO returns the audio or video subtype named by the tag; any
     * other class is parsed by Gson's ordinary rules.
     */
    override fun <T> fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)
    /**
     * Passes only T's erased class, so any generic type arguments of T are not visible to Gson.
     */
    inline fun <reified T> fromJson(json: String): T = fromJson(json, T::class.java)
    override fun toJson(src: Any): String = gson.toJson(src)
}
