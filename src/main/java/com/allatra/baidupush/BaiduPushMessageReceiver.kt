/*
 * Receives Baidu push callbacks and forwards them into the app. A successful bind stores
 * channelId:userId as the device push ID and reports it to the page. Arrival and click events turn
 * customContentString into a JSON object, add title and text, and pass it on. Events reach the
 * last JavaBridge's NotificationAPI only while a WIGActivity is on the activity stack. Otherwise
 * arrivals go to NotificationsCore, and bind and click reports are not sent to any page. The
 * message, unbind and tag callbacks only log.
 */
package com.allatra.baidupush

import android.content.Context
import android.content.Intent
import com.baidu.android.pushservice.PushMessageReceiver
import com.allatra.AbsAllatraApplication
import com.allatra.WIGActivity
import com.allatra.commons.utils.StorageUtils
import com.allatra.device.os
import com.allatra.notifications.NotificationsCore
import com.allatra.notifications.dto.DeviceIdDTO
import com.allatra.platformapi.JavaBridge
import com.allatra.platformapi.NotificationAPI
import org.json.JSONObject
import timber.log.Timber

class BaiduPushMessageReceiver : PushMessageReceiver() {
    override fun onBind(
        ctx: Context?,
        errorCode: Int,
        appId: String?,
        userId: String?,
        channelId: String?,
        requestId: String?
    ) {
        Timber.d("onBind errorCode=$errorCode appid=$appId userId=$userId channelId=$channelId requestId=$requestId")

        // A bind counts only when errorCode is 0 and both ids are non-empty; a failed or partial
        // bind leaves any earlier stored ID as it was.
        if (errorCode == 0 && !userId.isNullOrEmpty() && !channelId.isNullOrEmpty()) {
            // For example, channelId "c1" and userId "u2" give "c1:u2", which
            // BaiduPushProvider.pushDeviceID then returns.
            val baiduPushNotificationID = "$channelId:$userId"
            setPushNotificationID(baiduPushNotificationID)
            Timber.d("Baidu id: $baiduPushNotificationID")
            // The report is a DeviceIdDTO holding the provider name, the new ID and os(),
            // serialized to JSON; with no WIGActivity open the ID is only stored.
            olderPage()?.fireNotificationIdReceive(
                JSONObject(StorageUtils.toJson(DeviceIdDTO(providerName, baiduPushNotificationID, os())))
            )
        }
    }

    override fun onMessage(context: Context, message: String, customContentString: String) {
        Timber.d("onMessage message=${message} customContentString=${customContentString}")
    }

    override fun onNotificationClicked(
        context: Context,
        title: String,
        description: String,
        customContentString: String
    ) {
        Timber.d("onNotificationClicked title=${title} description=${description} customContent=${customContentString}")

        // The launcher is started from the application context rather than an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK on the intent.
        val applicationContext = context.applicationContext
        val intent = NotificationsCore.getLauncherIntent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(intent)
        // An empty customContentString becomes {} so the JSONObject can be built; title and text
        // then overwrite any keys of the same name in the custom content.
        olderPage()?.fireNotificationOpen(
            JSONObject(customContentString.ifEmpty { "{}" }).put("title", title).put("text", description)
        )
    }

    override fun onNotificationArrived(
        context: Context,
        title: String,
        description: String,
        customContentString: String
    ) {
        Timber.d("onNotificationArrived  title=${title} description=${description} customContent=${customContentString}")

        // An empty custom content gives an empty object, so the arrival still carries title and
        // text.
        val notificationJson =
            if (customContentString.isEmpty()) {
                JSONObject()
            } else {
                JSONObject(
                    customContentString
                )
            }

        notificationJson.put("title", title)
        notificationJson.put("text", description)

        // A live older page (WIGActivity) hears it through its javaBridge, which stores it as the current core would.
        val olderPage = olderPage()
        if (olderPage != null) olderPage.fireNotificationArrive(notificationJson)
        else NotificationsCore.fireNotificationArrive(notificationJson.toString())
    }

    /** The notifications of the older screens' page while a WIGActivity is open. */
    private fun olderPage(): NotificationAPI? =
        if (AbsAllatraApplication.getStack().any { it is WIGActivity }) JavaBridge.getLastInstance()?.notificationAPI else null

    /**
     * Unbind and the tag callbacks below only log; they change neither the stored ID nor any page.
     */
    override fun onUnbind(context: Context, errorCode: Int, requestId: String) {
        Timber.d("onUnbind errorCode=$errorCode requestId=$requestId")
    }

    override fun onSetTags(
        context: Context,
        errorCode: Int,
        sucessTags: MutableList<String>,
        failTags: MutableList<String>,
        requestId: String
    ) {
        Timber.d("onSetTags errorCode=$errorCode sucessTags=$sucessTags failTags=$failTags requestId=$requestId")
    }

    override fun onListTags(
        context: Context,
        errorCode: Int,
        tags: MutableList<String>,
        requestId: String
    ) {
        Timber.d("onListTags errorCode=$errorCode tags=$tags")
    }

    override fun onDelTags(
        context: Context,
        errorCode: Int,
        sucessTags: MutableList<String>,
        failTags: MutableList<String>,
        requestId: String
    ) {
        Timber.d("onDelTags errorCode=$errorCode sucessTags=$sucessTags failTags=$failTags requestId=$requestId")
    }
}
