/*
 * Routes calls from Flutter's "PlatformApis" method channel to registered Bridge objects by method
 * name, and pushes subscription events back over an event channel. addBridge fills funcMap, which
 * makeCallToPlatform reads. configureFlutterEngine must run before Flutter can call in.
 * Synchronous methods answer at once. Calls whose first argument is JSON get an id "F<n>" written
 * into that JSON and a pending reply stored in callbacks until invokeCallback fires and removes
 * it. Any other call gets a null reply as soon as the method returns.
 */
package com.allatra.flutterwrapper

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.Engine
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.getMethodByName
import com.allatra.commons.utils.isSyncMethod
import com.allatra.flutterwrapper.dto.EventListDTO
import com.allatra.flutterwrapper.dto.EventSingleDTO

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

import timber.log.Timber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QFlutterEngine(private val parentHash: String) : Engine {

    private val bridges = HashMap<String, Bridge>()
    /**
     * Keyed by method name only, so a later bridge, or an overload with the same name, replaces
     * the earlier mapping.
     */
    private val funcMap = HashMap<String, Bridge>()

    private val CHANNEL = "PlatformApis"
    private val EVENT_CHANNEL = "FlutterListenersStream"

    private val callbacks = HashMap<String, (List<String>) -> Unit>()
    /**
     * Grows once per JSON call and yields ids "F1", "F2", and so on.
     */
    private var callCounter = 0

    private var eventSink: EventChannel.EventSink? = null

    init {
        EngineCore.onEngineCreated(this)
    }

    override fun addBridge(bridge: Bridge, name: String) {
        bridges[name] = bridge

        val baseMethods = getForbiddenFuncs()
        // Java's methods includes public inherited ones, so names shared with Any, such as
        // toString or hashCode, are filtered out.
        for (method in bridge::class.java.methods) {
            if (!baseMethods.contains(method.name))
                funcMap[method.name] = bridge
        }
    }

    // Names of methods every object has; these are never exposed to Flutter.
    private fun getForbiddenFuncs(): Set<String> {
        val res = HashSet<String>()
        for (m in Any::class.java.methods)
            res.add(m.name)

        return res
    }

    /**
     * Same id that modifyJson writes into the JSON as engineId.
     */
    fun getEngineId(): String = "flutter$parentHash"

    override fun clearCache() {}

    override fun invokeCallback(dto: CallbackDTO, params: Array<String>) {
        val callback = dto.callback
        if (callback.isNullOrEmpty()) return

        if (!callbacks.containsKey(callback))
            return Timber.w("Trying to call nonexistent callback $callback!")

        // Each pending reply fires once and is then dropped, so a second answer with the same id
        // only logs a warning.
        callbacks[callback]!!(listOf(*params))
        callbacks.remove(callback)
    }

    override fun notifySubscription(eventName: String, dto: CallbackDTO, params: Array<String>) {
        Timber.d("notifySubscription $eventName ${dto.callback}")

        // No params sends the event name alone, one sends a single value, and more send a list.
        val count = params.size
        when {
            // With no active listener the event is silently dropped.
            count == 0 -> eventSink?.success(StorageUtils.toJson(EventSingleDTO(eventName)))
            count == 1 -> eventSink?.success(StorageUtils.toJson(EventSingleDTO(eventName, params[0])))
            count > 1 -> eventSink?.success(StorageUtils.toJson(EventListDTO(eventName, params.asList())))
        }
    }

    fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                makeCallToPlatform(call, result)
            }

        EventChannel(flutterEngine.dartExecutor.binaryMessenger, EVENT_CHANNEL)
            .setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, es: EventChannel.EventSink) {
                    eventSink = es
                }

                override fun onCancel(arguments: Any?) {
                    eventSink = null
                }
            })
    }

    private fun makeCallToPlatform(call: MethodCall, result: MethodChannel.Result) {
        if (!funcMap.containsKey(call.method))
            // Errors go back as a serialized ErrorDTO through success, not through result.error.
            return result.success(StorageUtils.toJson(ErrorDTO(-20)))

        try {
            val bridge = funcMap[call.method]!!
            val method = getMethodByName(bridge, call.method)!!
            // A null here means generateParams has already replied, so no second reply is sent.
            val params = generateParams(call, result) ?: return

            Timber.d("Flutter call ${bridge.name()}.${method.name}(*)")

            when {
                isSyncMethod(method) -> {
                    result.success(method.invoke(bridge, *params))
                }

                params.isJsonInParams() -> {
                    // The counter is bumped before modifyJson, createCallback and
                    // counterToCallback, which all read it and must agree. For example, 4 becomes
                    // 5, the JSON gets "F5", and callbacks["F5"] waits.
                    callCounter++

                    params.modifyJson()
                    createCallback(result)
                    val callbackId = counterToCallback(callCounter)
                    try {
                        method.invoke(bridge, *params)
                    } catch (e: Exception) {
                        // If the call throws, the pending reply is removed so it can't answer
                        // later, and the outer catch replies with an error instead.
                        callbacks.remove(callbackId)
                        throw e
                    }
                }

                else -> {
                    method.invoke(bridge, *params)
                    // Replies as soon as the method returns, whatever the method does afterwards.
                    result.success(null)
                }
            }
        } catch (e: Exception) {
            Assertions.fail(e, "Crash during flutter -> platform call")
            result.success(StorageUtils.toJson(ErrorDTO(-22)))
        }
    }

    private fun generateParams(call: MethodCall, result: MethodChannel.Result): Array<Any?>? {
        val args = call.arguments
        return when {
            // A list becomes positional arguments. Null means none. Any other type, such as a map,
            // is rejected.
            args is List<*> -> args.toTypedArray()
            args == null -> emptyArray()
            else -> {
                result.success(StorageUtils.toJson(ErrorDTO(-21)))
                null
            }
        }
    }

    private fun Array<Any?>.isJsonInParams() =
        isNotEmpty() && this[0] is String && StorageUtils.isJson(this[0] as String)

    // Tags the JSON argument so the platform side can answer through invokeCallback.
    private fun Array<Any?>.modifyJson() {
        // If the string is not a JSON object, JSONObject throws before any callback is stored, and
        // the outer catch answers with ErrorDTO(-22).
        val json = JSONObject(this[0] as String)
        json.put("engineId", "flutter$parentHash")
        json.put("resultCallback", counterToCallback(callCounter))
        this[0] = json.toString()
    }

    private fun createCallback(result: MethodChannel.Result) {
        callbacks[counterToCallback(callCounter)] = { params ->
            GlobalScope.launch(Dispatchers.Main) {
                result.success(params)
            }
        }
    }

    private fun counterToCallback(counter: Int) = "F$counter"
}
