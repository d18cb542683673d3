/*
 * Bridges an activity's lifecycle to the app flow. On resume, pause and back, the matching
 * lifecycleModel callback, when set, is handed to onReport. New intents, activity results and the
 * first destroy become FlowCore events.
 */
package com.allatra.lifecycle

import android.content.Intent

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.flow.FlowCore

class LifecycleActivityHelper(val onReport: (data: CallbackDTO) -> Unit) {
    val lifecycleModel = LifecycleModel()

    private var isCleanedUp = false

    fun onResume() {
        lifecycleModel.resumeCallback?.apply(onReport)
    }

    fun onPause() {
        lifecycleModel.pauseCallback?.apply(onReport)
    }

    fun onBack() {
        lifecycleModel.backCallback?.apply(onReport)
    }

    fun onNewIntent(intent: Intent) {
        if (!intent.hasExtra(INTENT_JSON)) {
            return
        }

        val json = intent.getStringExtra(INTENT_JSON)!!
        val params = mapOf("json" to json)

        FlowCore.onEvent("onIntentReceived", HashMap(params))
    }

    /**
     * Guarded so onWillClose is sent once; clearing backCallback also makes isBackCallbackDefined
     * false and onBack a no-op afterwards.
     */
    fun onWillDestroy() {
        if (isCleanedUp) {
            return
        }
        isCleanedUp = true

        lifecycleModel.backCallback = null

        FlowCore.onEvent("onWillClose")
    }

    fun isBackCallbackDefined() = lifecycleModel.backCallback != null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null result intent becomes an empty Intent, so the map holds no null value.
        val params = mapOf(
                "requestCode" to requestCode,
                "resultCode" to resultCode,
                "intentData" to (data ?: Intent())
        )

        FlowCore.onEvent("onActivityResult", HashMap(params))
    }
}
