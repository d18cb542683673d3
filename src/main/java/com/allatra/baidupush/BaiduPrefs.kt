/*
 * Saves and reads the push ID under one preferences key; reading returns an empty string until
 * setPushNotificationID has stored a value.
 */
package com.allatra.baidupush

import androidx.core.content.edit
import com.allatra.preferences.getPrefs

const val PUSH_NOTIFICATION_ID_KEY = "BaiduPushNotificationID"

fun getPushNotificationID(): String {
    return getPrefs()
        .getString(
            PUSH_NOTIFICATION_ID_KEY, ""
        )!!
}

fun setPushNotificationID(pushId: String) {
    getPrefs().edit {
        putString(PUSH_NOTIFICATION_ID_KEY, pushId)
    }
}
