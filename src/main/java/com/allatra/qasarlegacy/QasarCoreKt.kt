/*
 * Sets up the module: init registers onPause and onWillClose listeners with FlowCore that stop
 * recognition on the shared QasarAPI, and getBridge returns QasarBridge.
 */
@file:JvmName("QasarCoreKt")

package com.allatra.qasarlegacy

import android.app.Application
import com.allatra.commons.engine.Bridge
import com.allatra.commons.flow.FlowCore

fun init(application: Application, isDebug: Boolean, params: Map<String, Any?>) {
    FlowCore.addListener("onPause") {
        QasarCore.qasarAPI.stopRecognizing()
        return@addListener false
    }

    FlowCore.addListener("onWillClose") {
        QasarCore.qasarAPI.stopRecognizing()
        return@addListener false
    }
}

fun getBridge(): Bridge {
    return QasarBridge
}
