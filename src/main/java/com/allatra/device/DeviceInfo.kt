package com.allatra.device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.allatra.commons.appContext
import com.allatra.commons.utils.getConfigPlatformName
import java.util.Locale

// The device facts that DeviceCore.buildDeviceInfo reports.

fun buildType(): String = getConfigPlatformName()

fun brand(): String = Build.BRAND

/**
 * The network's country when there is a mobile network, else the locale's.
 */
fun country(): String {
    val manager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    return manager?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
}

fun locale(): String = Locale.getDefault().toString()

fun model(): String = Build.MODEL

/**
 * The display's size in pixels, for example "1080x1920".
 */
fun resolution(): String = appContext.resources.displayMetrics.run { "${widthPixels}x$heightPixels" }

fun os(): String = "android"

fun operator(): String =
    (appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""

fun osVersion(): String = Build.VERSION.RELEASE

/**
 * "WIFI", the mobile network's kind such as "LTE", or "" without a network.
 */
@Suppress("DEPRECATION")
fun networkType(): String {
    val info = (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        ?: return ""
    return (if (info.type == ConnectivityManager.TYPE_MOBILE) info.subtypeName else null) ?: info.typeName ?: ""
}

fun bundleId(): String = appContext.packageName
