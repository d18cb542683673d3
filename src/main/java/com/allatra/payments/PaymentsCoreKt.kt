/*
 * Payments module entry point: exposes PaymentsBridge, and init does nothing.
 */
@file:JvmName("PaymentsCoreKt")

package com.allatra.payments

import android.app.Application

import com.allatra.commons.engine.Bridge

val bridge: Bridge
    get() = PaymentsBridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {}
