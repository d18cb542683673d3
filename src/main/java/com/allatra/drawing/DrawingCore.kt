/*
 * Entry points of the drawing module: an empty init, DrawingBridge as its bridge, and the single
 * DrawingHandler the bridge posts to.
 */
package com.allatra.drawing

import android.app.Application
import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {

}

fun getBridge(): Bridge = DrawingBridge

val drawingHandler = DrawingHandler()
