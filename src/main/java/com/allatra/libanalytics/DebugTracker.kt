/*
 * Writes each tracked call to Timber as a single log line, so analytics can be watched while
 * debugging.
 */
package com.allatra.libanalytics

import timber.log.Timber

class DebugTracker : AnalyticsTracker {
    override fun trackEvent(event: String, params: Map<String, String?>) {
        Timber.d("trackEvent($event, $params)")
    }

    override fun trackNetworkActivity(url: String, responseCode: Int, responseMessage: String, time: Long, bytesRead: Long) {
        Timber.d("trackNetworkActivity($url, $responseCode : $responseMessage in ${time}MS for ${bytesRead}B)")
    }

    /**
     * Only the message is logged; fileName is not written.
     */
    override fun trackAssertion(message: String, fileName: String) {
        Timber.d("trackAssertion($message)")
    }

    override fun trackNetworkError(th: Throwable, message: String) {
        Timber.d("trackNetworkError($message)")
    }

    /**
     * The only call logged at error level, and the only one that passes the throwable, so its
     * stack trace is printed.
     */
    override fun trackError(th: Throwable, message: String) {
        Timber.e(th, "trackError($message)")
    }
}
