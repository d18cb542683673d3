/*
 * Module entry points: exposes DeviceBridge as the Bridge and checks app launchability.
 */
@file:JvmName("DeviceCoreKt")

package com.allatra.device

import android.app.Application
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge

val bridge: Bridge
    get() = DeviceBridge

/**
 * A null launch intent yields false.
 */
fun canLaunchApp(packageName: String): Boolean {
    return appContext.packageManager.getLaunchIntentForPackage(packageName) != null
}

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    // This module needs no initialization.
}
