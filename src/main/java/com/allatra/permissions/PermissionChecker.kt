/*
 * Contract between PermissionsCore and an activity: issue a request by code, then route the system
 * result back.
 */
package com.allatra.permissions

interface PermissionChecker {

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    fun requestPermissions(requestCode: Int, permission: String, callback: (Boolean) -> Unit)
}
