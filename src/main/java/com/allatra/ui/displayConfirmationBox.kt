/*
 * Shows a three-button confirmation dialog built from a JSON request and sends the chosen option
 * to the engine. The DTO and the current activity are resolved on the calling thread. The dialog
 * is shown in a coroutine on the Main dispatcher, so the function returns before any choice is
 * made.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.ui.dto.bridge.DisplayConfirmationDTO
import com.allatra.ui.utils.showConfirmationDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.coroutines.coroutineContext

/**
 * displays confirmation to user
 * @param rawJson the JSON string with all information
 */
suspend fun displayConfirmationBox(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto = parser.fromJson(rawJson, DisplayConfirmationDTO::class.java)
    val activity = LifeCycleMonitor.getCurrentActivity()

    // Keeps the caller's context, so a Job in it becomes this coroutine's parent, and only the
    // dispatcher is replaced.
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        // The lambda's option id is sent as its string form to the callback and engine named in
        // the request.
        showConfirmationDialog(
            activity, dto.title, dto.message, dto.button1_name, dto.button2_name, dto.button3_name
        ) { optionId ->
            // reports the chosen option back to the engine
            EngineCore.invokeCallback(CallbackDTO(dto.callback, dto.engineId), optionId.toString())
        }
    }
}
