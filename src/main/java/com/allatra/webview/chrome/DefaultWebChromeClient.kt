/*
 * Routes a WebView's page-load progress to an optional listener and sorts JavaScript console
 * messages by level. Ordinary log messages are left to WebView's default handling. Errors are
 * logged and reported to analytics, while warnings and other levels are only logged.
 */
package com.allatra.webview.chrome

import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel.ERROR
import android.webkit.ConsoleMessage.MessageLevel.LOG
import android.webkit.ConsoleMessage.MessageLevel.WARNING
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.allatra.libanalytics.AnalyticsCore

import timber.log.Timber

open class DefaultWebChromeClient : WebChromeClient() {

    /**
     * Receives each progress value WebView reports; while null, progress updates are dropped.
     */
    var progressListener: ((Int) -> Unit)? = null

    override fun onProgressChanged(view: WebView, progress: Int) {
        progressListener?.invoke(progress)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val jsFile = consoleMessage.sourceId().split('/').last()
        val message = "${consoleMessage.sourceId()}:${consoleMessage.lineNumber()} ${consoleMessage.message()}"

        return when (consoleMessage.messageLevel()) {
            LOG -> {
                // Returning false lets WebView handle the message itself; true marks it as handled
                // here.
                false
            }
            ERROR -> {
                AnalyticsCore.trackAssertion(message, jsFile)
                Timber.tag("JSError").e(message)
                true
            }
            WARNING -> {
                Timber.tag("JSWarning").w(message)
                true
            }
            else -> {
                Timber.tag("JSMessage").d(message)
                true
            }
        }
    }
}
