/*
 * init ignores its arguments and makes a new BaiduPushProvider the active NotificationsCore
 * provider, whose construction starts registration; getBridge always returns null.
 */
package com.allatra.baidupush

import android.app.Application
import com.allatra.commons.engine.Bridge
import com.allatra.notifications.NotificationsCore

fun init(
    application: Application,
    isDebug: Boolean,
    params: Map<String, Any>
) {
    //active push provider
    NotificationsCore.provider =
        BaiduPushProvider()
}

fun getBridge(): Bridge? {
    //No BaiduPush bridge available
    return null
}
