/*
 * Exposes app functions to JavaScript running in a WebView through methods marked with
 * @JavascriptInterface. The version and platform getters and getConfigString answer at once. The
 * other methods parse their JSON argument into a DTO, do their work on Dispatchers.IO in
 * GlobalScope with a per-call exception handler, and usually report back through
 * EngineCore.invokeCallback. The three subscription methods share flowSubscriptions under a lock
 * on that map, so that at most one listener per event and engine is registered with FlowCore at a
 * time.
 */
package com.allatra.commons

import android.webkit.JavascriptInterface
import android.widget.Toast

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ClearCacheDTO
import com.allatra.commons.bridge.dto.ConfigStringDTO
import com.allatra.commons.bridge.dto.LogDTO
import com.allatra.commons.bridge.dto.SubscribeForEventDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.flow.FlowListener
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.LogUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getConfigPlatformName
import com.allatra.commons.utils.getConfigVersionCode
import com.allatra.commons.utils.getConfigVersionName
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.commons.utils.getPackageName

import java.util.HashMap
import java.util.LinkedList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

object CommonsBridge : Bridge {

    /**
     * Keyed by event and engineId, each value is a stack of listeners. Only the last entry is
     * registered with FlowCore; the earlier ones wait to be restored. Every read and write happens
     * inside synchronized(flowSubscriptions).
     */
    internal val flowSubscriptions = HashMap<Pair<String?, String?>, LinkedList<FlowListener>>()

    @JavascriptInterface
    fun getVersionCode(): String = getConfigVersionCode().toString()

    @JavascriptInterface
    fun getVersionName(): String = getConfigVersionName()

    @JavascriptInterface
    fun getPlatformName(): String = getConfigPlatformName()

    @JavascriptInterface
    fun getConfigString(rawJson: String): String {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, ConfigStringDTO::class.java)
        // getIdentifier returns 0 when no string resource is named dto.key, so an unknown key
        // yields an empty string rather than an exception.
        val resourceId = appContext.resources.getIdentifier(dto.key, "string", getPackageName())
        return if (resourceId != 0) appContext.getString(resourceId) else ""
    }

    @JavascriptInterface
    fun log(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, LogDTO::class.java)
                // Any channel other than "d", "i" or "w" logs nothing, but the callback is still
                // invoked.
                when (dto.channel) {
                    "d" -> if (dto.tag != null) Timber.tag(dto.tag).d(dto.message) else Timber.d(dto.message)
                    "i" -> if (dto.tag != null) Timber.tag(dto.tag).i(dto.message) else Timber.i(dto.message)
                    "w" -> if (dto.tag != null) Timber.tag(dto.tag).w(dto.message) else Timber.w(dto.message)
                }
                EngineCore.invokeCallback(dto)
            }

    @JavascriptInterface
    fun subscribeForEvent(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, SubscribeForEventDTO::class.java)
                // Pairing the event with engineId keeps subscriptions to the same event from
                // different engines apart.
                val keyPair = dto.event to dto.engineId
                synchronized(flowSubscriptions) {
                if (!flowSubscriptions.containsKey(keyPair)) flowSubscriptions[keyPair] = LinkedList()
                val eventStack = flowSubscriptions[keyPair]!!
                // Only the newest listener per event and engine stays registered; older ones wait on the stack.
                if (eventStack.isNotEmpty()) FlowCore.removeListener(dto.event!!, eventStack.last())
                // The listener serializes the event data with StorageUtils.toJson and passes it to
                // EngineCore.notifySubscription together with the original subscription DTO.
                val listener: FlowListener = { eventData ->
                    EngineCore.notifySubscription(dto.event, dto, StorageUtils.toJson(eventData)); false
                }
                eventStack.add(listener)
                FlowCore.addListener(dto.event!!, listener)
                }
            }

    @JavascriptInterface
    fun unsubscribeFromEvent(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, SubscribeForEventDTO::class.java)
                val keyPair = dto.event to dto.engineId
                synchronized(flowSubscriptions) {
                // With no entry for this key, the !! throws, and removeLast throws on an empty
                // stack. Either way the handler takes the exception and invokeCallback is not
                // reached.
                val eventStack = flowSubscriptions[keyPair]!!
                val listener = eventStack.removeLast()
                FlowCore.removeListener(dto.event!!, listener)
                // This re-registers the listener that was shadowed. For example, if A subscribes
                // and then B, the stack is [A, B] and only B is registered; unsubscribing removes
                // B and registers A again.
                if (flowSubscriptions[keyPair]!!.isNotEmpty()) FlowCore.addListener(dto.event!!, eventStack.last())
                }
                EngineCore.invokeCallback(dto)
            }

    @JavascriptInterface
    fun unsubscribeFromEventAndClearStack(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, SubscribeForEventDTO::class.java)
                val keyPair = dto.event to dto.engineId
                synchronized(flowSubscriptions) {
                val eventStack = flowSubscriptions[keyPair]
                if (eventStack != null && eventStack.isNotEmpty()) {
                    // Only the top listener is registered with FlowCore, so it is the only one to
                    // remove; the rest are dropped without FlowCore calls. A missing or empty
                    // stack changes nothing, and the callback is still invoked.
                    FlowCore.removeListener(dto.event!!, eventStack.removeLast())
                    eventStack.clear()
                }
                }
                EngineCore.invokeCallback(dto)
            }

    @JavascriptInterface
    fun getSystemLanguage(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, CallbackDTO::class.java)
                // The locale is wrapped in quotes so the callback receives a JSON string literal,
                // for example en_US becomes "en_US" with quotes.
                EngineCore.invokeCallback(dto, "\"" + Locale.getDefault().toString() + "\"")
            }

    @JavascriptInterface
    fun clearCache(rawJson: String): Job =
            GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
                Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
                val dto = CommonJSONParser.fromJson(rawJson, ClearCacheDTO::class.java)
                val startTimestamp = System.nanoTime()
                // An unknown engineId makes the !! throw, so purgeResources and the callback are
                // skipped.
                EngineCore.getEngine(dto.engineId)!!.value.clearCache()
                EngineCore.purgeResources()
                Timber.d("clear cache finished in %s", LogUtils.nanosToReadable(System.nanoTime() - startTimestamp))
                // Toast has to run on the main thread. Adding Dispatchers.Main to the current
                // context makes this a child of the call's Job, and invokeCallback below does not
                // wait for it.
                if (!dto.silent) GlobalScope.launch(coroutineContext + Dispatchers.Main) {
                    Toast.makeText(appContext, dto.message, Toast.LENGTH_LONG).show()
                }
                EngineCore.invokeCallback(dto)
            }

    override fun name(): String = "libCommonsBridge"
}
