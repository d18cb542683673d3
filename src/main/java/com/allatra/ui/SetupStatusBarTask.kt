/*
 * Applies status bar settings parsed from the incoming JSON, then emits the onSetupStatusBar flow
 * event and answers the caller through EngineCore.invokeCallback.
 */
package com.allatra.ui

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.ui.dto.bridge.StatusBarDTO
import com.allatra.ui.utils.UIUtils

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Задача для настройки строки состояния
 *
 * @see StatusBarDTO
 */
suspend fun setupStatusBarTask(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto: StatusBarDTO = parser.fromJson(rawJson, StatusBarDTO::class.java)
    // All three steps are posted to Dispatchers.Main in this order, so the event and the callback
    // happen only after the status bar is set up.
    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        UIUtils.setupStatusBar(dto)
        FlowCore.onEvent("onSetupStatusBar")
        EngineCore.invokeCallback(dto)
    }
}
