/*
 * init registers one FlurryTracker with AnalyticsCore and ignores params; getBridge always returns
 * null.
 */
package com.allatra.flurry

import android.app.Application

import com.allatra.commons.engine.Bridge
import com.allatra.libanalytics.AnalyticsCore

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    AnalyticsCore.registerTracker(FlurryTracker(application, isDebug))
}

fun getBridge(): Bridge? = null
