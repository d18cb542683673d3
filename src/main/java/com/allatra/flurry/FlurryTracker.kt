/*
 * Implements AnalyticsTracker by sending analytics events and errors to the Flurry SDK.
 * Construction starts FlurryAgent only when the flurry_api_key string resource is non-empty. The
 * event methods build a new map, merge AnalyticsCore's default params into it and log it. The
 * error methods pass the message and the cause or file name straight to FlurryAgent.onError under
 * a fixed id per method.
 */
package com.allatra.flurry

import android.app.Application
import android.util.Log

import com.flurry.android.FlurryAgent
import com.allatra.libanalytics.AnalyticsCore
import com.allatra.libanalytics.AnalyticsTracker

class FlurryTracker(app: Application, withDebugLogging: Boolean) : AnalyticsTracker {
    init {
        val apiKey = app.getString(R.string.flurry_api_key)

        // With an empty key the agent is never built, yet every tracking method below still calls
        // FlurryAgent.
        if (apiKey.isNotEmpty()) {
            FlurryAgent.Builder()
                    .withCaptureUncaughtExceptions(true)
                    .withLogEnabled(withDebugLogging)
                    .withLogLevel(Log.DEBUG)
                    .build(app, apiKey)
        }
    }

    override fun trackEvent(event: String, params: Map<String, String?>) {
        // Defaults are added to a copy of the caller's map
        @Suppress("UNCHECKED_CAST")
        val eventParams = params.toMutableMap() as MutableMap<String, String>
        addDefaults(eventParams)

        FlurryAgent.logEvent(event, eventParams)
    }

    override fun trackNetworkActivity(url: String, responseCode: Int, responseMessage: String, time: Long, bytesRead: Long) {
        val eventParams = hashMapOf<String, String>()

        // Defaults go in first, so a default under url, responseCode, responseMessage, time or
        // bytes is overwritten by the request's own value.
        addDefaults(eventParams)

        eventParams["url"] = url
        eventParams["responseCode"] = responseCode.toString()
        eventParams["responseMessage"] = responseMessage
        eventParams["time"] = time.toString()
        eventParams["bytes"] = bytesRead.toString()

        FlurryAgent.logEvent("NetworkRequest", eventParams)
    }

    override fun trackAssertion(message: String, fileName: String) {
        FlurryAgent.onError("AssertionOccurred", message, fileName)
    }

    override fun trackNetworkError(th: Throwable, message: String) {
        FlurryAgent.onError("NetworkError", message, th)
    }

    override fun trackError(th: Throwable, message: String) {
        FlurryAgent.onError("Error", message, th)
    }

    private fun addDefaults(params: MutableMap<String, String>) {
        AnalyticsCore.addDefaults(params)
    }
}
