package com.allatra.commons.utils

import android.content.pm.PackageInfo
import android.os.Build
import com.allatra.commons.R
import com.allatra.commons.appContext

fun getConfigVersionCode(): Long {
    val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
    return getVersionCodeCompat(info)
}

fun getConfigVersionName(): String {
    return appContext.packageManager.getPackageInfo(appContext.packageName, 0).run {
        if (versionName!!.endsWith(".${getVersionCodeCompat(this)}")) {
            versionName!!
        } else {
            "$versionName.${getVersionCodeCompat(this)}"
        }
    }
}

fun getPackageName(): String {
    return appContext.packageName
}

fun getConfigPlatformName(): String {
    val name = appContext.getString(R.string.platform_name)
    return if (isInstalledViaGooglePlay()) {
        name.replace("android", "android_google")
    } else {
        name
    }
}

private fun isInstalledViaGooglePlay(): Boolean {
    val source = appContext.packageManager.getInstallerPackageName(getPackageName())
    return source != null && source == "com.android.vending"
}

@Suppress("DEPRECATION")
private fun getVersionCodeCompat(info: PackageInfo): Long {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        info.versionCode.toLong()
    } else {
        info.longVersionCode
    }
}
