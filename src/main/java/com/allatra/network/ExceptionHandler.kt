/*
 * A coroutine exception handler that logs the failure and reports it to the engine for the request
 * described by the JSON it was built with.
 */
package com.allatra.network

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.StrUtils
import com.allatra.network.dto.NetworkDTO
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class ExceptionHandler(private val rawJson: String) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception)
        // The JSON is parsed only when an exception arrives, so a malformed payload fails here and
        // not at construction.
        val dto = CommonJSONParser.fromJson(rawJson, NetworkDTO::class.java)
        EngineCore.invokeCallback(dto, StrUtils.addQuotes(dto.url), "1", "null")
    }
}
