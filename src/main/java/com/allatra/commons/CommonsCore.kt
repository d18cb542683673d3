/*
 * Holds the commons module's process-wide state (application context, statistics object, base-URL
 * stack); init wires assertion handlers and Timber logging, and getBridge returns the module's
 * bridge.
 */
package com.allatra.commons

import android.app.Application
import android.content.Context
import com.allatra.commons.engine.Bridge
import com.allatra.commons.statistics.PerformanceStatistics
import com.allatra.commons.utils.assertions.AssertionTracker
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.assertions.DebugAssertionHandler
import timber.log.Timber

lateinit var appContext: Context

val performanceCore = PerformanceStatistics()

val executionContext = ExecutionContext()

// The call form of Kotlin callers; the JVM names differ from the properties' getters.
@JvmName("appContextOf") fun getAppContext() = appContext
@JvmName("executionContextOf") fun getExecutionContext() = executionContext

/**
 * Name and parameter types match the reflective lookup in initialize, which calls this on
 * CommonsCoreKt.
 */
fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    appContext = application

    Assertions.addAssertionHandler(AssertionTracker())
    // Logging also turns on through the isAlwaysDebug resource, but the debug assertion handler
    // below does not.
    if (isDebug || application.resources.getBoolean(R.bool.isAlwaysDebug)) Timber.plant(Timber.DebugTree())
    if (isDebug) Assertions.addAssertionHandler(DebugAssertionHandler())
}

fun getBridge(): Bridge = CommonsBridge
