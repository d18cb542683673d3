package com.allatra.commons.engine

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.commons.utils.StorageUtils
import com.allatra.libanalytics.AnalyticsCore

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Used when the raw payload is null, so parsing gets an empty object instead of failing.
 */
const val EMPTY_JSON = "{}"
/**
 * @param rawJson JSON encoded according to [com.allatra.commons.bridge.dto.CallbackDTO][CallbackDTO]
 * @param parser json parser
 * @param action invoked with the parsed DTO; exceptions are not caught here
 */
inline fun <reified T : CallbackDTO, K> executeSync(rawJson: String?, parser: JSONParser = CommonJSONParser, action: (callbackDTO: T) -> K): K {
    Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
    // Parsing and action both run on the caller's thread, so any exception reaches the caller
    // directly.
    return action(parser.fromJson(rawJson ?: EMPTY_JSON, T::class.java))
}

/**
 * @param rawJson [com.allatra.commons.bridge.dto.CallbackDTO][CallbackDTO]
 * @param context a context for coroutine scope
 * @param exceptionHandler handler of exeptions. You can override to pass your exceptions to js
 * @param action here you don't have to catch exception, it will be done automatically by [defaultExceptionHandler][defaultExceptionHandler]
 */
inline fun executeAsync(rawJson: String,
                 context: CoroutineContext = Dispatchers.IO,
                 exceptionHandler: CoroutineExceptionHandler = defaultExceptionHandler(rawJson),
                 crossinline action: suspend () -> Unit): Job =
    GlobalScope.launch(context + exceptionHandler) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        action()
    }

/**
 * @param context a context for coroutine scope
 * @param exceptionHandler handler of exceptions. You can override to pass your exceptions to js
 * @param parser JSON parser
 * @param action here you don't have to catch exception, it will be done automatically by [defaultExceptionHandler][defaultExceptionHandler]
 */
inline fun <reified T : CallbackDTO> executeAsync(rawJson: String,
                                   context: CoroutineContext = Dispatchers.IO,
                                   exceptionHandler: CoroutineExceptionHandler = defaultExceptionHandler(rawJson),
                                   parser: JSONParser = CommonJSONParser,
                                   crossinline action: suspend (callbackDTO: T) -> Unit): Job =
    GlobalScope.launch(context + exceptionHandler) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        // Parsing happens inside the coroutine, so a malformed payload is reported by the
        // exception handler, not thrown to the caller.
        action(parser.fromJson(rawJson, T::class.java))
    }

/**
 * @param dto [com.allatra.commons.bridge.dto.CallbackDTO][CallbackDTO]
 * @param context a context for coroutine scope
 * @param exceptionHandler handler of exceptions. You can override to pass your exceptions to js
 * @param action here you don't have to catch exception, it will be done automatically by [bridgeDefaultExceptionHandler][bridgeDefaultExceptionHandler]
 */
inline fun executeAsync(dto: CallbackDTO,
                 context: CoroutineContext = Dispatchers.IO,
                 exceptionHandler: CoroutineExceptionHandler = bridgeDefaultExceptionHandler(dto),
                 crossinline action: suspend () -> Unit): Job =
    GlobalScope.launch(context + exceptionHandler) {
        action()
    }

/**
 * Reports failures back through the same DTO's callback as one JSON-encoded ErrorDTO.
 */
fun bridgeDefaultExceptionHandler(dto: CallbackDTO) = CoroutineExceptionHandler { _, e ->
    AnalyticsCore.trackError(e, e.message ?: "Null Message")
    val errorDTO = ErrorDTO(message = e.message)
    Timber.e(e)
    EngineCore.invokeCallback(dto, *arrayOf(StorageUtils.toJson(errorDTO)))
}

fun defaultExceptionHandler(rawJson: String) = CoroutineExceptionHandler { _, e ->
    AnalyticsCore.trackError(e, e.message ?: "Null Message")
    if (rawJson.isEmpty()) Timber.e(e, "Empty JSON received!")
    else {
        // The payload is parsed again here only to find where to send the error.
        val callbackDto = runCatching { StorageUtils.fromJson(rawJson, CallbackDTO::class.java) }.getOrNull()
        // With no callback to answer, the error is only logged and the caller is never notified.
        if (callbackDto == null || callbackDto.callback.isNullOrEmpty()) {
            Timber.e(e)
            Timber.e(e, "JSON without resultCallback received!")
        } else {
            // -1 is the error code whenever the exception carries no code of its own.
            val errorDTO = ErrorDTO(-1, e.message)
            if (e is CodedException)
                errorDTO.errorCode = e.code
            Timber.e(e)
            EngineCore.invokeCallback(callbackDto, *arrayOf(StorageUtils.toJson(errorDTO)))
        }
    }
}
