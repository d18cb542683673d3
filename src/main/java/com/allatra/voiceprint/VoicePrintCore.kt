package com.allatra.voiceprint

import android.app.Application

import com.allatra.commons.engine.Bridge

/**
 * Voiceprint module to host [VoicePrintAPI] which provide legacy voiceprint functions
 */
object VoicePrintCore {
    /**
     * A single instance serves every bridge call, so voiceprint state persists across pages.
     */
    val voicePrintAPI = VoicePrintAPI()
}

/**
 * Nothing to set up; the arguments are ignored.
 */
fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
}

fun getBridge(): Bridge {
    return VoicePrintBridge
}
