/*
 * Applies view commands from a JSON request to the current screen manager. The request is first
 * walked as a Gson tree so nested command objects inherit the root's engine id. It is then
 * re-serialized into the DTO, and the commands run on the Main dispatcher.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.ENGINE_ID
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.ExecuteCommandsDTO

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.coroutines.coroutineContext

/**
 * execute commands on the views
 * @param rawJson the JSON string with all information
 */
suspend fun executeCommands(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    // Every command and reaction in the request answers the engine that sent it.
    val request = JsonParser.parseString(rawJson)
    // The root must be a JSON object or asJsonObject throws. Without a root engine id, nothing is
    // stamped.
    request.asJsonObject.get(ENGINE_ID)?.let { stampEngineId(request, it) }
    val dto = parser.fromJson(request.toString(), ExecuteCommandsDTO::class.java)
    val manager = UICore.getCurrentScreenManager()

    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        manager.modifyWithData(dto.commands, dto.callback)
    }
}

/**
 * Only objects with a "type" key that lack an engine id receive one, so a child holding 3 keeps 3
 * under a root id of 7. Children of untyped objects are still visited, and primitives are skipped.
 */
private fun stampEngineId(element: JsonElement, engineId: JsonElement) {
    when {
        element.isJsonArray -> element.asJsonArray.forEach { stampEngineId(it, engineId) }
        element.isJsonObject -> with(element.asJsonObject) {
            if (has("type") && !has(ENGINE_ID)) add(ENGINE_ID, engineId)
            entrySet().forEach { stampEngineId(it.value, engineId) }
        }
    }
}
