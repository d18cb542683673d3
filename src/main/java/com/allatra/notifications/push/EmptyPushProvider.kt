/*
 * Push provider stub that reports "none" and ignores every setTags call.
 */
package com.allatra.notifications.push

class EmptyPushProvider : PushProvider {
    override val name: String
        get() = "none"

    override fun pushDeviceID() = "none"

    override fun setTags(tags: List<String>) = Unit
}
