/*
 * Keeps one shared registry of engines keyed by string and routes callback results and
 * subscription events to the engine named by a CallbackDTO's engineId. Each key holds a
 * OneTimeValueObserver that registerEngine fills and unregisterEngine empties. retainEngine stores
 * the current engine again under a derived id, so getEngine can still reach it after
 * unregistration until releaseEngine drops it. Bridges added through registerBridge are attached
 * to each engine passed to onEngineCreated, so a bridge registered later is not added to engines
 * that were already created.
 */
package com.allatra.commons.engine

import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.bridge.dto.IEventDTO
import com.allatra.commons.utils.LogUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.commons.utils.valueobserver.ValueObserver
import java.util.LinkedList
import timber.log.Timber

object EngineCore {
    /**
     * Keys are engine keys or derived retained ids. An observer stays in the map after
     * unregistration, with its value set to null.
     */
    private val engines: MutableMap<String?, OneTimeValueObserver<Engine>> = hashMapOf()
    /**
     * Maps an engine key to the id that retainEngine created for it.
     */
    private val retained: MutableMap<String?, String> = hashMapOf()
    private val bridges: MutableList<Bridge> = LinkedList()

    /**
     * Serializes the error to JSON and passes it on as the single callback parameter.
     */
    fun invokeCallback(callback: CallbackDTO?, response: ErrorDTO) {
        invokeCallback(callback, StorageUtils.toJson(response))
    }

    fun invokeCallback(callback: CallbackDTO?, vararg params: String) {
        if (callback?.callback == null) {
            Timber.w("invokeCallback with null callback!")
            return
        }

        val observer = getEngine(callback.engineId)
        if (Assertions.assertNonNull(observer, "Trying to return callback into nonexistent engine ${callback.engineId}!")) return

        // The engine is handed over through the observer's listener. The vararg params are spread
        // into a fresh array for the engine call.
        observer!!.addListener { engine ->
            Timber.d("invokeCallback[${callback.engineId}::${Integer.toHexString(engine.hashCode())}::${callback.callback}] ${LogUtils.strArrayToReadable(params)}")
            engine.invokeCallback(callback, arrayOf(*params))
        }
    }

    fun notifySubscription(eventName: String?, callback: CallbackDTO?, eventDTO: IEventDTO) {
        // Serializes the event to JSON and passes it on as the only parameter.
        notifySubscription(eventName, callback, StorageUtils.toJson(eventDTO))
    }

    fun notifySubscription(eventName: String?, callback: CallbackDTO?, vararg params: String) {
        // Both the event name and the callback id are required. If either is null, the call is
        // only logged.
        if (eventName == null || callback?.callback == null) {
            Timber.w("notifySubscription with null callback!")
            return
        }

        val observer = getEngine(callback.engineId)
        if (Assertions.assertNonNull(observer, "Trying to return callback into nonexistent engine ${callback.engineId}!")) return

        observer!!.addListener { engine ->
            engine.notifySubscription(eventName, callback, arrayOf(*params))
        }
    }

    /**
     * Null for a key that was never registered.
     */
    @Synchronized
    fun getEngine(key: String?): ValueObserver<Engine>? {
        // An unregistered engine falls back to its retained copy, if any
        if (engines[key] != null && engines[key]!!.value == null && retained[key] != null) {
            // A key with an empty observer and a retained id resolves to the observer stored under
            // that id.
            return engines[retained[key]]!!
        }
        return engines[key]
    }

    fun onEngineCreated(engine: Engine) {
        Timber.d("onEngineCreated ${engine.javaClass.simpleName}[${Integer.toHexString(engine.hashCode())}]")
        for (bridge in bridges) {
            engine.addBridge(bridge, bridge.name())
        }
    }

    @Synchronized
    fun registerEngine(key: String?, engine: Engine) {
        Timber.d("registerEngine $key ${Integer.toHexString(engine.hashCode())}")
        // The observer for a key is created once and reused across register and unregister cycles.
        // The slot must be empty before it is filled.
        if (!engines.containsKey(key)) {
            engines[key] = OneTimeValueObserver()
        }
        Assertions.assertNull(engines[key]?.value)
        engines[key]?.value = engine
    }

    @Synchronized
    fun unregisterEngine(key: String?) {
        // Precondition: the key was registered, because this log line dereferences its observer.
        Timber.d("unregisterEngine $key ${Integer.toHexString(engines[key]!!.value.hashCode())}")
        Assertions.assertNonNull(engines[key]?.value)
        engines[key]?.value = null
    }

    fun registerBridge(bridge: Bridge) {
        Timber.d("registerBridge ${bridge.name()}")
        bridges.add(bridge)
    }

    @Synchronized
    fun retainEngine(key: String?): String {
        // A repeated retain returns the same id and makes no new copy.
        if (retained.containsKey(key)) {
            return retained[key]!!
        }

        Assertions.assertNonNull(engines[key])
        Assertions.assertNonNull(engines[key]!!.value)

        val copy = engines[key]!!.value!!
        // For example, key "main" and hashCode 12345 give "main_12345_retained". A null key gives
        // "null_12345_retained".
        val retainedId = "${key}_${copy.hashCode()}_retained"
        Assertions.assertNull(engines[retainedId])

        retained[key] = retainedId
        engines[retainedId] = OneTimeValueObserver()
        engines[retainedId]?.value = copy
        Timber.d("retain engine $key as $retainedId")
        return retainedId
    }

    @Synchronized
    fun releaseEngine(key: String?) {
        Timber.d("releaseEngine $key")
        Assertions.assertNonNull(engines[key])
        // Removes the key's retained-id mapping and the observer stored under that id. The key's
        // own observer is left in place.
        engines.remove(retained.remove(key))
    }

    suspend fun purgeResources() {
        bridges.forEach { it.purge() }
    }
}
