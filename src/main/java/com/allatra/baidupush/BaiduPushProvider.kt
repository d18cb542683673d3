/*
 * Makes Baidu the push provider behind PushProvider. Building an instance launches registration on
 * an IO coroutine. Registration runs only when an app id is configured and no push ID is stored
 * yet. It sets the status-bar icon builder and calls startWork, and
 * BaiduPushMessageReceiver.onBind later stores the resulting ID. setTags passes tags straight to
 * PushManager, and pushDeviceID reads the stored ID.
 */
package com.allatra.baidupush

import android.text.TextUtils
import com.baidu.android.pushservice.BasicPushNotificationBuilder
import com.baidu.android.pushservice.PushManager
import com.allatra.commons.getAppContext
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.notifications.push.PushProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BaiduPushProvider : PushProvider {

    init {
        register()
    }

    override fun setTags(tags: List<String>) {
        PushManager.setTags(getAppContext(), tags)
    }

    override fun pushDeviceID(): String =
        getPushNotificationID()

    override val name: String get() = providerName

    private fun register() = GlobalScope.launch(Dispatchers.IO) {
        Assertions.assertBackgroundThread()

        if (!TextUtils.isEmpty(getBaiduAppId()) && TextUtils.isEmpty(getPushNotificationID())) {
            val builder =
                BasicPushNotificationBuilder()
            builder.setStatusbarIcon(R.drawable.notification_icon)
            PushManager.setDefaultNotificationBuilder(getAppContext(), builder)

            PushManager.startWork(
                getAppContext(),
                0,
                getBaiduAppId()
            )
        }
    }
}
