/*
 * Exposes speech-recognition controls to a WebView's JavaScript and forwards each call to
 * QasarCore.qasarAPI. Each annotated method starts a coroutine on GlobalScope with Dispatchers.IO,
 * so the JavaScript call returns at once while the work runs in the background. The coroutine logs
 * the call through Timber, then passes the raw JSON string on without parsing it.
 * defaultExceptionHandler gets the same argument, so a failure can be reported with the input that
 * caused it. Calls are not ordered against each other: two quick calls from JavaScript may reach
 * qasarAPI in either order.
 */
package com.allatra.qasarlegacy

import android.webkit.JavascriptInterface
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object QasarBridge : Bridge {
    override fun name() = "QasarLegacyBridge"

    @JavascriptInterface
    fun init(rawJson: String): Job {
        // The returned Job lets Kotlin callers join or cancel the launch; GlobalScope ties it to
        // no lifecycle, so it keeps running after the page or screen goes away.
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            QasarCore.qasarAPI.init(rawJson)
        }
    }

    @JavascriptInterface
    fun setMasterVolume(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            QasarCore.qasarAPI.setMasterVolume(rawJson)
        }
    }

    @JavascriptInterface
    fun startRecognizing(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            QasarCore.qasarAPI.startRecognizing(rawJson)
        }
    }

    @JavascriptInterface
    fun stopRecognizing(): Job {
        // This call has no payload, so the exception handler is given an empty string instead of
        // JSON.
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler("")) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}()")
            QasarCore.qasarAPI.stopRecognizing()
        }
    }

    @JavascriptInterface
    fun stopAndSendToASR(): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler("")) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}()")
            QasarCore.qasarAPI.stopAndSendToASR()
        }
    }

    @JavascriptInterface
    fun setMicTestParams(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            // The JavaScript name setMicTestParams maps to setTestParams.
            QasarCore.qasarAPI.setTestParams(rawJson)
        }
    }

    @JavascriptInterface
    fun setGrammar(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            QasarCore.qasarAPI.setGrammar(rawJson)
        }
    }

    @JavascriptInterface
    fun setRecognizingTimeOut(rawJson: String): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            QasarCore.qasarAPI.setRecognizingTimeOut(rawJson)
        }
    }

    @JavascriptInterface
    fun releaseQasarSocket(): Job {
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler("")) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}()")
            // The JavaScript name releaseQasarSocket maps to closeSocket.
            QasarCore.qasarAPI.closeSocket()
        }
    }
}
