/*
 * Sets up the module: init does nothing, and getBridge returns SocialBridge.
 */
@file:JvmName("SocialCoreKt")

package com.allatra.social

import android.app.Application
import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any?>) {
}

fun getBridge(): Bridge {
    return SocialBridge
}
