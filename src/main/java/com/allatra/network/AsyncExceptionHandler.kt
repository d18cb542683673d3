/*
 * Coroutine exception handler that turns any uncaught failure into an integer error code passed to
 * the onFail callback.
 */
package com.allatra.network

import com.allatra.network.exceptions.NetworkException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AsyncExceptionHandler(key: CoroutineContext.Key<*>, private val onFail: (Int) -> Unit) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * A NetworkException yields its own errorCode; every other throwable yields -1.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) =
        if (exception is NetworkException) onFail(exception.errorCode) else onFail(-1)
}
