/*
 * Reads the API host, SPID and config major version for the activity code.
 */
@file:JvmName("AllatraUtilsKt")

package com.allatra.activity

import com.allatra.commons.getAppContext
import com.allatra.commons.utils.getConfigVersionName
import com.allatra.preferences.getPrefs

/**
 * Falls back to the example host when no host is stored.
 */
fun getAllatraAPIHost(): String =
    getPrefs().getString(getAppContext().getString(R.string.location_api_host_key), "http://www.api-host.example")!!

fun getAllatraSPID(): String = getAppContext().getString(R.string.spid) ?: ""

fun getAllatraMajorVersion(): Int {
    val v = getConfigVersionName().split(".")
    // "3.7.1" gives 7 and "3" gives 1; a non-numeric second part throws.
    return if (v.size > 1) v[1].toInt() else 1
}
