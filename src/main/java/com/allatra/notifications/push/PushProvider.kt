/*
 * Contract that a push backend implements: a name, a device id and tag setting.
 */
package com.allatra.notifications.push

interface PushProvider {
    val name: String

    fun pushDeviceID(): String

    fun setTags(tags: List<String>)
}
