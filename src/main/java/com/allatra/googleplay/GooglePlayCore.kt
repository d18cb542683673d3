/*
 * Module entry points: init registers GooglePlayPayment with PaymentsCore and ignores its
 * arguments, while getBridge supplies no bridge.
 */
package com.allatra.googleplay

import android.app.Application

import com.allatra.commons.engine.Bridge
import com.allatra.payments.PaymentsCore

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    PaymentsCore.registerFactory(GooglePlayPayment)
}

fun getBridge(): Bridge? {
    return null
}
