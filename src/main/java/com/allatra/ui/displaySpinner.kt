/*
 * Shows a progress dialog built from a JSON request and can report to the engine twice. One report
 * follows right after the dialog call, and the dialog's lambda sends another to the request's
 * cancel callback.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.ui.dto.bridge.ShowSpinnerDTO
import com.allatra.ui.utils.showProgressDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

import kotlin.coroutines.coroutineContext

/**
 * displays spinner
 */
suspend fun displaySpinner(rawJson: String, parser: JSONParser) {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    val dto = parser.fromJson(rawJson, ShowSpinnerDTO::class.java)
    val activity = LifeCycleMonitor.getCurrentActivity()

    GlobalScope.launch(coroutineContext + Dispatchers.Main) {
        showProgressDialog(activity, dto.title, dto.message, dto.isCancellable, dto.cancelText) {
            // Targets cancelCallback with the request's engineId.
            EngineCore.invokeCallback(CallbackDTO(dto.cancelCallback, dto.engineId))
        }
        // Runs as soon as showProgressDialog returns, in the same coroutine, whether or not the
        // lambda is ever called.
        EngineCore.invokeCallback(dto)
    }
}
