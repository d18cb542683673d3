/*
 * Initializes the notifications module and exposes its JavaScript bridge. On Android O and later,
 * init creates the notification channel, and it can replace the user-id supplier that module code
 * reads through userIdProvider.
 */
@file:JvmName("NotificationsCoreKt")

package com.allatra.notifications

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build

import com.allatra.commons.engine.Bridge

// Key in init params for a () -> String that supplies the current user id
const val USER_ID_PROVIDER = "USER_ID_PROVIDER"

/**
 * Returns "0" until init receives a supplier under USER_ID_PROVIDER.
 */
internal var userIdProvider: () -> String = {"0"}

@SuppressLint("NewApi")
fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationsCore.createNotificationChannel()
    if (params.containsKey("USER_ID_PROVIDER")) {
        userIdProvider = params["USER_ID_PROVIDER"] as () -> String
    }
}

val bridge: Bridge
    get() = NotificationsBridge
