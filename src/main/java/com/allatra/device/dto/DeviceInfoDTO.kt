/*
 * Gson-mapped record of eleven string fields, each serialized under a JSON key equal to its
 * property name, including the capitalized keys "OS" and "OSVersion".
 */
package com.allatra.device.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

/**
 * All fields are non-null in Kotlin, but Gson can build this class without calling its
 * constructor, so a key missing from the JSON may leave a field null.
 */
data class DeviceInfoDTO(
    @SerializedName("buildType")
    val buildType: String,
    @SerializedName("brand")
    val brand: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("resolution")
    val resolution: String,
    @SerializedName("OS")
    val OS: String,
    @SerializedName("operator")
    val operator: String,
    @SerializedName("OSVersion")
    val OSVersion: String,
    @SerializedName("networkType")
    val networkType: String,
    @SerializedName("bundleId")
    val bundleId: String
) : ErrorDTO()
