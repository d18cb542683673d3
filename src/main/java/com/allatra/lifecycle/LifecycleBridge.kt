/*
 * Exposes JavaScript-callable methods that let web code open and close the sandbox activity, read
 * its identity, push and pop UI components, and register back, pause and resume callbacks. Each
 * method parses its JSON argument into a DTO inside an IO coroutine carrying
 * defaultExceptionHandler(rawJson), then acts on the activity returned by LifeCycleMonitor. Work
 * that touches views is relaunched on the Main dispatcher, and replies go back through
 * EngineCore.invokeCallback. openSandbox also registers a FlowCore listener so that the activity's
 * later result reaches the engine through EngineCore.notifySubscription.
 */
package com.allatra.lifecycle

import android.content.Intent
import android.webkit.JavascriptInterface

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.lifecycle.dto.AddComponentDTO
import com.allatra.lifecycle.dto.HashResultDTO
import com.allatra.lifecycle.dto.OpenSandboxDTO
import com.allatra.lifecycle.transitions.getEntranceTransitions
import com.allatra.lifecycle.transitions.getLeaveTransitions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

object LifecycleBridge : Bridge {
    /**
     * Registers the result listener before opening the activity, then opens it and acknowledges
     * the call; each call adds its own listener that captures its own dto.
     */
    @JavascriptInterface
    fun openSandbox(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, OpenSandboxDTO::class.java)
        // Forwards the sandbox activity's result to the destroy callback
        FlowCore.addListener("onActivityResult") {
            // Results with any other request code fall through to the false return at the end.
            if (it!!["requestCode"] == 100) {
                // With a null, empty or "0" destroy callback the result is still reported as
                // handled, but the engine is not notified.
                if (dto.destroyCallback.isNullOrEmpty() || dto.destroyCallback == "0") {
                    return@addListener true
                }

                // A missing intent, or one without a "userResult" extra, yields an empty string; a
                // null from getStringExtra becomes "null" through toString() below.
                val intent = it["intentData"] as Intent?
                val resultData = if (intent != null && intent.hasExtra("userResult")) {
                    intent.getStringExtra("userResult")
                } else {
                    ""
                }

                // The result is delivered on the "onLessonResults" subscription, addressed by the
                // destroy callback and engine id from the original open request.
                EngineCore.notifySubscription(
                    "onLessonResults", CallbackDTO(dto.destroyCallback, dto.engineId),
                    resultData.toString()
                )
                return@addListener true
            }
            return@addListener false
        }
        openActivity(rawJson, dto)
        EngineCore.invokeCallback(dto)
    }

    @JavascriptInterface
    fun closeSandbox(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // The nested launch keeps this job's context, including its exception handler, but runs on
        // Main so the activity is closed on the UI thread; the callback is sent only after
        // closeActivity returns.
        GlobalScope.launch(coroutineContext + Dispatchers.Main) {
            closeActivity(currentActivity, rawJson)
            EngineCore.invokeCallback(dto)
        }
    }

    @JavascriptInterface
    fun getCurrentSandboxHash(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // The hash is the activity's hashCode in hexadecimal, so a hashCode of 255 is reported as
        // "ff".
        EngineCore.invokeCallback(dto, HashResultDTO(Integer.toHexString(currentActivity.hashCode())))
    }

    @JavascriptInterface
    fun addUIComponent(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, AddComponentDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // Only activities implementing Fragmented can host components; any other activity gets
        // ErrorDTO(-1) instead of ErrorDTO(0).
        if (currentActivity is Fragmented) {
            val transitions = getEntranceTransitions(dto.arrive, dto.leave)
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                // The component comes from the factory registered under dto.name, called with
                // dto.params; an unregistered name throws, which reaches the exception handler and
                // sends no callback. A missing isReplace counts as false.
                currentActivity.fragmentedActivityHelper
                    .pushUIComponent(
                        uiComponentFactories[dto.name]!!.invoke(dto.params), transitions[0],
                        transitions[1], dto.isReplace ?: false
                    )
                EngineCore.invokeCallback(dto, ErrorDTO(0))
            }
        } else {
            EngineCore.invokeCallback(dto, ErrorDTO(-1))
        }
    }

    @JavascriptInterface
    fun removeUIComponent(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        // Reuses AddComponentDTO, but only the transition fields and callback data are read; name
        // and params are ignored.
        val dto = CommonJSONParser.fromJson(rawJson, AddComponentDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        if (currentActivity is Fragmented) {
            val transitions = getLeaveTransitions(dto.arrive, dto.leave)
            GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                // ErrorDTO(0) is sent only after the top component has been popped on the Main
                // thread.
                currentActivity.fragmentedActivityHelper
                    .popUIComponent(transitions[0], transitions[1])
                EngineCore.invokeCallback(dto, ErrorDTO(0))
            }
        } else {
            EngineCore.invokeCallback(dto, ErrorDTO(-1))
        }
    }

    @JavascriptInterface
    fun setOnBackListener(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // Stores the callback on the activity's lifecycle model, replacing any earlier one; a
        // non-LifecycleEmitter activity ignores it, and in neither case is a callback invoked.
        if (currentActivity is LifecycleEmitter) {
            currentActivity.lifecycleActivityHelper.lifecycleModel.backCallback = dto
        }
    }

    @JavascriptInterface
    fun setOnPauseListener(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // Same rule as the back listener: the last registered pause callback wins.
        if (currentActivity is LifecycleEmitter) {
            currentActivity.lifecycleActivityHelper.lifecycleModel.pauseCallback = dto
        }
    }

    @JavascriptInterface
    fun setOnResumeListener(rawJson: String) = GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
        val currentActivity = LifeCycleMonitor.getCurrentActivity()
        // Same rule as the back listener: the last registered resume callback wins.
        if (currentActivity is LifecycleEmitter) {
            currentActivity.lifecycleActivityHelper.lifecycleModel.resumeCallback = dto
        }
    }

    /**
     * Fixed identifier returned for this bridge through the Bridge interface.
     */
    override fun name(): String = "LifecycleBridge"
}
