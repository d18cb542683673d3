package com.allatra.ui

import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.ExecuteCommandsDTO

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
    val dto = parser.fromJson(rawJson, ExecuteCommandsDTO::class.java)
    // Fetched before switching threads, so commands apply to the screen that was current when the
    // request arrived.
    val manager = UICore.getCurrentScreenManager()

    // Views may only change on the main thread.
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        manager.modifyWithData(dto.commands, dto.callback)
    }
}
