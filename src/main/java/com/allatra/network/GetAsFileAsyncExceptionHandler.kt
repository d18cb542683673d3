/*
 * Serves as a coroutine exception handler that reports each uncaught failure to onFail as an
 * integer error code.
 */
package com.allatra.network

import com.allatra.network.exceptions.NetworkException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GetAsFileAsyncExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val onFail: (errorCode: Int) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A NetworkException supplies its own errorCode, and any other throwable is reported as
        // -1.
        if (exception is NetworkException) onFail.invoke(exception.errorCode)
        else onFail.invoke(-1)
    }
}
