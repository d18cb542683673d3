/*
 * Exposes voiceprint actions to page JavaScript. Each @JavascriptInterface method forwards its
 * JSON argument, if it has one, to the single VoicePrintAPI instance held by VoicePrintCore, so
 * every caller shares that one object.
 */
package com.allatra.voiceprint

import android.webkit.JavascriptInterface

import com.allatra.commons.engine.Bridge

object VoicePrintBridge : Bridge {
    override fun name() = "VoicePrintLegacyBridge"

    @JavascriptInterface
    fun initVoicePrint(jsonString: String) {
        VoicePrintCore.voicePrintAPI.init(jsonString)
    }

    @JavascriptInterface
    fun startVoicePrintRecording(jsonString: String) {
        VoicePrintCore.voicePrintAPI.startRecognizing(jsonString)
    }

    @JavascriptInterface
    fun stopVoicePrintRecording() {
        VoicePrintCore.voicePrintAPI.stopRecognizing()
    }

    @JavascriptInterface
    fun stopAndSendToVoicePrint() {
        // Calls stopAndSendToASR, unlike stopVoicePrintRecording, which only stops.
        VoicePrintCore.voicePrintAPI.stopAndSendToASR()
    }

    @JavascriptInterface
    fun deleteVoicePrint(jsonString: String) {
        VoicePrintCore.voicePrintAPI.deleteVoicePrint(jsonString)
    }

    @JavascriptInterface
    fun releaseVoicePrint() {
        VoicePrintCore.voicePrintAPI.release()
    }
}
