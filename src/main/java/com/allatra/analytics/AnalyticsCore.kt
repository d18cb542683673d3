/*
 * When isDebug is true, init registers a DebugTracker with the library core; getBridge returns the
 * AnalyticsBridge singleton.
 */
package com.allatra.analytics

import android.app.Application
import com.allatra.commons.engine.Bridge
import com.allatra.libanalytics.AnalyticsCore
import com.allatra.libanalytics.DebugTracker

fun init(
    application: Application,
    isDebug: Boolean,
    params: Map<String, Any?>
) {
    if (isDebug) {
        AnalyticsCore.registerTracker(DebugTracker())
    }
}

fun getBridge(): Bridge = AnalyticsBridge
