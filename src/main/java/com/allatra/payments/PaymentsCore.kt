/*
 * Keeps payment factories by name and caches a single PaymentSystem, the one most recently
 * requested. Factories must be registered before lookup, and asking for a different name replaces
 * the cached system with a new one.
 */
package com.allatra.payments

import com.allatra.commons.utils.assertions.Assertions

import java.util.HashMap

object PaymentsCore {
    private val factories = HashMap<String, PaymentFactory>()

    /**
     * lastSystemName and lastSystem change together only inside the synchronized get.
     */
    private var lastSystemName: String? = null
    private var lastSystem: PaymentSystem? = null

    fun registerFactory(factory: PaymentFactory) {
        factories[factory.name] = factory
    }

    /**
     * For example, calling get(10), then get(15), then get(10) creates three systems, because the
     * cache holds only one.
     */
    operator fun get(vendorId: Int) = this[idToName(vendorId)]

    @Synchronized
    operator fun get(name: String): PaymentSystem {
        if (name != lastSystemName) {
            // This throws if no factory is registered under the name, before the name is kept.
            lastSystem = factories[name]!!.create()
            lastSystemName = name
        }

        return lastSystem!!
    }

    /**
     * For any other id, Assertions.fail is called; if that returns, the id maps to "unknown",
     * which resolves only if a factory is registered under that name.
     */
    fun idToName(vendorId: Int) = when (vendorId) {
        10 -> "GooglePlay"
        15 -> "WeChat"
        else -> "unknown".apply { Assertions.fail("Unknown vendor with id $vendorId!") }
    }
}
