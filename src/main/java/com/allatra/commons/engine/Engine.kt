/*
 * Contract for registering named bridges, clearing caches, and passing string parameters to the
 * callback or subscribed event a CallbackDTO identifies.
 */
package com.allatra.commons.engine

import com.allatra.commons.bridge.dto.CallbackDTO

interface Engine {

    fun addBridge(bridge: Bridge, name: String)
    fun clearCache()
    fun invokeCallback(dto: CallbackDTO, params: Array<String>)
    fun notifySubscription(eventName: String, dto: CallbackDTO, params: Array<String>)

}
