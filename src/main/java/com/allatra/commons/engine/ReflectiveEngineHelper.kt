/*
 * Dispatches platform calls by method name to registered bridge objects through reflection.
 * addBridge maps the name of every public method of a bridge to that bridge, skipping the names
 * that Any's Java class exposes. makeCallToPlatform looks up the bridge for a name and invokes the
 * method with either no argument or one string argument. Failures are reported through
 * Assertions.fail and are not rethrown.
 */
package com.allatra.commons.engine

import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.getMethodByName
import timber.log.Timber

class ReflectiveEngineHelper {
    private val bridges = hashMapOf<String, Bridge>()
    /**
     * Maps a method name to the bridge that provides it. If two bridges share a method name, the
     * bridge added later wins.
     */
    private val funcMap = hashMapOf<String, Bridge>()

    fun makeCallToPlatform(name: String, params: String) {
        if (!funcMap.containsKey(name)) {
            Assertions.fail("Could not find function $name!")
            return
        }

        try {
            val bridge = funcMap[name]!!
            val method = getMethodByName(bridge, name)!!
            val paramTypes = arrayOf(String::class.java)

            Timber.d("Call ${bridge.name()}.${method.name}(${paramTypes.contentToString()})")

            // The literal string "null" selects the no-argument form. Any other value is passed as
            // the single String argument.
            if (params == "null") {
                method.invoke(bridge)
            } else {
                method.invoke(bridge, params)
            }
        } catch (e: Exception) {
            // Reflection and invocation errors are caught here, so a failing bridge method does
            // not propagate to the caller.
            e.printStackTrace()
            Assertions.fail("Crash during calling $name($params)")
        }
    }

    fun addBridge(bridge: Bridge, name: String) {
        bridges[name] = bridge

        val forbiddenList = getForbiddenFuncs()
        bridge.javaClass.methods.forEach { method ->
            if (!forbiddenList.contains(method.name)) {
                funcMap[method.name] = bridge
            }
        }
    }

    /**
     * Collects the names of the public methods inherited from Object, such as toString or
     * hashCode, so they can never be called by name.
     */
    private fun getForbiddenFuncs(): Set<String> {
        val forbiddenSet = mutableSetOf<String>()
        Any::class.java.methods.forEach { method ->
            forbiddenSet.add(method.name)
        }
        return forbiddenSet
    }
}
