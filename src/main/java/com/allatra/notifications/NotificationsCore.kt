/*
 * Owns the app's notification channel, shows local notifications that open the launcher activity,
 * and keeps the list of page callbacks that wait for incoming push data. The bridge adds and
 * removes entries in that list from IO threads, so every access to it is synchronized. When push
 * data arrives, fireNotificationArrive first appends it to a per-user JSON history in preferences
 * and then notifies a snapshot of the listeners. showNotification and areNotificationsEnabled both
 * use the channel id that createNotificationChannel registers.
 */
package com.allatra.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import com.allatra.commons.appContext
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.engine.EngineCore
import com.allatra.notifications.dto.NotificationCallbackDTO
import com.allatra.notifications.push.EmptyPushProvider
import com.allatra.notifications.push.PushProvider
import com.allatra.preferences.getPrefs
import org.json.JSONObject
import timber.log.Timber

object NotificationsCore {
    /**
     * Derived from the app name string, so an app named Foo gets Foo_channel; it is lazy so the
     * string is read on first use.
     */
    private val channelId by lazy { appContext.getString(R.string.app_name) + "_channel" }
    private val channelName by lazy { appContext.getString(R.string.app_name) }
    private val arriveListeners = ArrayList<CallbackDTO>()
    /**
     * Computed on every read, so the preference key below follows the current user.
     */
    val notificationsUserId: String get() = userIdProvider()

    /**
     * Replaceable at run time, and calls go to EmptyPushProvider until it is assigned.
     */
    var provider: PushProvider = EmptyPushProvider()

    fun createNotificationChannel() {
        // Private lockscreen visibility hides the notification's content on a secure lock screen.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        channel.run {
            lightColor = Color.RED
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
        (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)
    }

    fun areNotificationsEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = nm.getNotificationChannel(channelId)
            // A missing channel gives null, which is not IMPORTANCE_NONE, so the app-wide switch
            // alone decides; a channel the user set to none reports false.
            return (nm.areNotificationsEnabled()) && channel?.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            (NotificationManagerCompat.from(appContext).areNotificationsEnabled())
        }
    }

    fun showNotification(text: String, title: String, actionTitle: String) {
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = getLauncherIntent()
        // Request code 0 and the same launch intent each time yield an equal PendingIntent. It is
        // immutable, and the action button reuses it.
        val pending = PendingIntent.getActivity(
            appContext,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification: Notification = NotificationCompat.Builder(appContext, channelId)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(R.drawable.notification_icon)
            .setContentIntent(pending)
            .setSound(sound)
            .addAction(0, actionTitle, pending)
            .build()
        // The fixed id 1 makes each new notification replace the one still shown.
        nm.notify(1, notification)
    }

    fun setOnNotificationArriveListener(pojo: NotificationCallbackDTO): String {
        Timber.d("Add callback: ${pojo.notificationCallback}")
        // Duplicates are allowed, so registering the same callback twice makes it fire twice.
        synchronized(arriveListeners) { arriveListeners.add(CallbackDTO(pojo.notificationCallback, pojo.engineId)) }
        return pojo.notificationCallback
    }

    fun removeNotificationArriveListener(pojo: NotificationCallbackDTO) {
        synchronized(arriveListeners) {
            // Only the first match is removed, and when nothing matches, remove(null) changes
            // nothing.
            arriveListeners.remove(arriveListeners.find { it.callback == pojo.notificationCallback })
        }
    }

    @Suppress("UNUSED")
    fun fireNotificationArrive(data: String) {
        val key = "${notificationsUserId}_pushNotificationList"
        Timber.d("key: $key")
        val notifications = getPrefs().getString(key, "")!!
        val obj =
            if (notifications.isNotEmpty()) JSONObject(notifications) else JSONObject()
        // Stored notifications are keyed by a numeric index; the new one goes after the highest.
        var lastIndex = 0
        // Keys 1 and 3 give lastIndex 3, so the new entry goes under 4, and an empty store yields
        // key 1. A non-numeric key throws here.
        obj.keys().forEach {
            val index = it.toInt()
            if (index > lastIndex) {
                lastIndex = index
            }
        }
        obj.put("${lastIndex + 1}", data)
        val json = obj.toString()
        getPrefs().edit { putString(key, json) }

        // The list is copied under the lock and iterated outside it, so listeners added or removed
        // meanwhile don't disturb this loop.
        synchronized(arriveListeners) { arriveListeners.toList() }.forEach {
            Timber.d("fire notitication arrive event for callbackId ${it.callback}")
            // An event reaches a Dart listener as often as it comes; a page hears it as its callback.
            EngineCore.notifySubscription("onNotificationArrive", it, data)
        }
    }

    fun getLauncherIntent(): Intent {
        val packageName = appContext.packageName
        // The non-null assertion throws if the package has no launchable activity.
        return appContext.packageManager.getLaunchIntentForPackage(packageName)!!
    }
}
