/*
 * Exposes analytics calls to JavaScript: each method parses its raw JSON into a DTO on the IO
 * dispatcher, forwards the data to the library's AnalyticsCore, then hands the DTO to
 * EngineCore.invokeCallback, with exceptions routed to a handler built from that raw JSON.
 */
package com.allatra.analytics

import android.webkit.JavascriptInterface
import com.allatra.analytics.dto.AnalyticDefaultsDTO
import com.allatra.analytics.dto.TrackEventDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.libanalytics.AnalyticsCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object AnalyticsBridge : Bridge {

    override fun name(): String {
        return "AnalyticsBridge"
    }

    override suspend fun purge() {
        super.purge()
    }

    /**
     * Returns the launched Job at once, so the JavaScript caller learns the outcome only through
     * the callback.
     */
    @JavascriptInterface
    fun trackEvent(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            val dto: TrackEventDTO = CommonJSONParser.fromJson(rawJson, TrackEventDTO::class.java)

            // A missing params object becomes an empty map, so trackEvent never receives null.
            AnalyticsCore.trackEvent(dto.name, dto.params ?: mutableMapOf())

            // Reached only if parsing and tracking did not throw, since an exception ends the
            // coroutine first.
            EngineCore.invokeCallback(dto)
        }

    @JavascriptInterface
    fun setupAnalyticDefaultParams(rawJson: String) =
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass())
                .i("Execute ${getCallerFunc()}($rawJson)")
            val dto: AnalyticDefaultsDTO = CommonJSONParser.fromJson(rawJson, AnalyticDefaultsDTO::class.java)

            AnalyticsCore.setupDefaults(dto.defaultParams)

            EngineCore.invokeCallback(dto)
        }
}
