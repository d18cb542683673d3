/*
 * Coroutine exception handler for the screenshot request. When the coroutine it is attached to
 * fails, it records the error with AnalyticsCore and still answers the JS caller, using the string
 * "null" as the result.
 */
package com.allatra.ui

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.libanalytics.AnalyticsCore

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The element must be registered under CoroutineExceptionHandler.Key for the coroutine machinery
 * to find it in the context.
 */
class UIBridgeMakeScreenshotExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val rawJson: String
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A throwable without a message is reported with the fixed text "Null Message".
        AnalyticsCore.trackError(exception, exception.message ?: "Null Message")

        // Report a "null" result to the caller when the screenshot failed
        val dto = StorageUtils.fromJson(rawJson, CallbackDTO::class.java)
        EngineCore.invokeCallback(dto, "null")
    }

}
