/*
 * Gson-mapped request that holds the "callback" JSON key as notificationCallback.
 */
package com.allatra.notifications.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class NotificationCallbackDTO(@SerializedName("callback") var notificationCallback: String) : CallbackDTO()
