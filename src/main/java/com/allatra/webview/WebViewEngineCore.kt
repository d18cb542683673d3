/*
 * Empty module hooks: init does nothing, and getBridge gives null.
 */
package com.allatra.webview

import android.app.Application

import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) = Unit

fun getBridge(): Bridge? {
    return null
}
