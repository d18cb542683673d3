/*
 * Shows a dialog with a title and message built from a JSON request and notifies the engine
 * through the dialog's lambda. The DTO and activity are resolved before a Main-dispatcher
 * coroutine shows the dialog.
 */
package com.allatra.ui

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.ui.dto.bridge.DisplayMessageDTO
import com.allatra.ui.utils.showMessageDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.coroutines.coroutineContext

/**
 * displays message to user
 * @param rawJson the JSON string with all information
 */
suspend fun displayMessageBox(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto = parser.fromJson(rawJson, DisplayMessageDTO::class.java)
    val activity = LifeCycleMonitor.getCurrentActivity()

    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        showMessageDialog(activity, dto.title, dto.message) {
            // Passes the whole DTO, not a CallbackDTO built from its fields, and sends no result
            // value.
            EngineCore.invokeCallback(dto)
        }
    }
}
