/*
 * Persists per-permission denial flags in a private SharedPreferences file keyed by the permission
 * string; this class only ever sets them to true.
 */
package com.allatra.permissions.utils

import android.content.Context

class PermissionsRejectionCounter(context: Context) {
    private val preferences = context.getSharedPreferences("com.allatra.permissions.RejectionCounter", Context.MODE_PRIVATE)

    fun savePermissionHasBeenDenied(permission: String) {
        preferences.edit().putBoolean(permission, true).apply()
    }

    /**
     * A permission that was never recorded reads as false.
     */
    fun hasBeenDenied(permission: String) = preferences.getBoolean(permission, false)

}
