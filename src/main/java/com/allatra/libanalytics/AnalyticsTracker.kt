/*
 * Contract every analytics sink implements: events with parameters, network activity and errors,
 * assertions and general errors.
 */
package com.allatra.libanalytics

interface AnalyticsTracker {
    fun trackEvent(event: String, params: Map<String, String?>)
    fun trackNetworkActivity(url: String, responseCode: Int, responseMessage: String, time: Long, bytesRead: Long)
    fun trackAssertion(message: String, fileName: String)
    fun trackNetworkError(th: Throwable, message: String)
    fun trackError(th: Throwable, message: String)
}
