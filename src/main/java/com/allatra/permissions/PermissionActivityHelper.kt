/*
 * Tracks single-permission requests for one activity. requestPermissions stores the callback under
 * its request code and asks the activity. The activity must forward its system result to
 * onRequestPermissionsResult, which looks up that code, removes it and reports whether every
 * result was granted. A code that was never stored, or was already answered, is ignored.
 */
package com.allatra.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.util.SparseArray
import com.allatra.commons.utils.LogUtils
import timber.log.Timber

class PermissionActivityHelper(
    private val activity: Activity
) : PermissionChecker {

    private val permissionListeners = SparseArray<(Boolean) -> Unit>()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Timber.d("onRequestPermissionsResult %s %s", requestCode, LogUtils.arrayToReadable(permissions))
        if (permissionListeners[requestCode] == null) return
        val callback = permissionListeners[requestCode]
        // Removed before invoking so each callback fires at most once; for example, results
        // [GRANTED, DENIED] report false.
        permissionListeners.remove(requestCode)
        // True only if every result is granted; an empty grantResults array yields false.
        callback.invoke(
            grantResults.fold(grantResults.isNotEmpty()) { acc, permissionResult ->
                acc && (permissionResult == PackageManager.PERMISSION_GRANTED)
            }
        )
    }

    override fun requestPermissions(requestCode: Int, permission: String, callback: (Boolean) -> Unit) {
        requestPermissionM(requestCode, permission, callback)
    }

    private fun requestPermissionM(requestCode: Int, permission: String, callback: (Boolean) -> Unit) {
        permissionListeners.put(requestCode, callback)
        activity.requestPermissions(arrayOf(permission), requestCode)
    }
}
