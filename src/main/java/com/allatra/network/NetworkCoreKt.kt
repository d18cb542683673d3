/*
 * Builds the shared dynamic API for NetworkCore at startup and exposes NetworkBridge as this
 * module's Bridge.
 */
@file:JvmName("NetworkCoreKt")

package com.allatra.network

import android.app.Application

import com.allatra.commons.engine.Bridge
import com.allatra.network.retrofit.RetrofitUtils

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    // Debug mode is on when the caller asks for it or the isAlwaysDebug resource is true, and
    // params is not read.
    NetworkCore.dynamicApi =
        RetrofitUtils.createDynamicApi(isDebug || application.resources.getBoolean(com.allatra.commons.R.bool.isAlwaysDebug))
}

fun getBridge(): Bridge = NetworkBridge
