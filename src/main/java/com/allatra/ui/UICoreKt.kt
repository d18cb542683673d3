/*
 * Module entry points: init only initializes UIParser, and getBridge returns the UIBridge object
 * typed as a Bridge.
 */
@file:JvmName("UICoreKt")

package com.allatra.ui

import android.app.Application
import com.allatra.commons.engine.Bridge
import com.allatra.ui.utils.UIParser

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
  UIParser.initialize()
}

fun getBridge(): Bridge {
  return UIBridge
}
