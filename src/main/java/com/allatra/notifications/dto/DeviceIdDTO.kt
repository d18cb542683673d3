/*
 * Carries a device's push provider and device id, serialized by Gson under the given keys.
 */
package com.allatra.notifications.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

/**
 * Both push fields are nullable, so a device without a provider can still be reported.
 */
data class DeviceIdDTO(@SerializedName("pushProvider") val pushProvider: String?,
                       @SerializedName("pushDeviceID") val pushDeviceID: String?,
                       @SerializedName("OS") val os: String,
                       @SerializedName("pushVersion") val pushVersion: Int=2) : ErrorDTO()
