package com.allatra.commons.flow

import com.allatra.commons.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

typealias FlowListener = (params: Map<String, Any>?) -> Boolean

object FlowCore {
    private val eventListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<FlowListener>>()

    fun addListener(event: String, listener: FlowListener) {
        checkEventExist(event)

        eventListeners[event]!!.add(listener)
    }

    fun removeListener(event: String, listener: FlowListener) {
        checkEventExist(event)

        eventListeners[event]!!.remove(listener)
    }

    fun onEvent(event: String, params: Map<String, Any>? = null) {
        checkEventExist(event)

        Timber.d("Emmit event $event ${LogUtils.mapToReadable(params)}")
        // A listener returning true is removed after handling the event
        eventListeners[event]!!.forEach { listener ->
            if (listener.invoke(params)) {
                eventListeners[event]!!.remove(listener)
            }
        }
    }

    private fun checkEventExist(event: String) {
        if (eventListeners.containsKey(event).not()) {
            eventListeners[event] = CopyOnWriteArrayList<FlowListener>()
        }
    }

    fun onEvent(event: String) {
        onEvent(event, null)
    }
}
