/*
 * Module entry points: getBridge returns the FileCacheBridge singleton.
 */
package com.allatra.filecache

import android.app.Application

import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
}

fun getBridge(): Bridge {
    return FileCacheBridge
}
