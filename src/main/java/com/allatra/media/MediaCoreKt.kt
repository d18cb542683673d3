/*
 * Keeps MediaCore.videoLayout tied to the visible screen. On resume it becomes the root
 * FrameLayout of the current activity when that activity is a ScreenManager, and on pause it is
 * cleared, so video players have to be created while such a screen is resumed. getBridge returns
 * MediaBridge.
 */
@file:JvmName("MediaCoreKt")
@file:JvmMultifileClass

package com.allatra.media

import android.app.Application
import android.widget.FrameLayout
import com.allatra.commons.engine.Bridge
import com.allatra.commons.flow.FlowCore
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.ui.screenmanager.ScreenManager

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    // Video players are attached to the root of the current screen while it is resumed
    FlowCore.addListener("onResume") {
        val activity = LifeCycleMonitor.requireCurrentActivity()
        if (activity is ScreenManager) MediaCore.videoLayout = activity.root as FrameLayout
        false
    }

    FlowCore.addListener("onPause") {
        MediaCore.videoLayout = null
        false
    }
}

fun getBridge(): Bridge = MediaBridge
