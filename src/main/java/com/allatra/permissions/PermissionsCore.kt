/*
 * Central permission logic shared by the bridge and the host activity. A PermissionChecker
 * registered by the activity carries out system requests. askPermissions walks a list one
 * permission at a time through that checker, while isPermissionGranted checks status without
 * asking. Denials are recorded in permissionRejectionCounter, set up by init, so a later status
 * check can tell a lasting refusal from a permission that can still be asked. Types with no
 * Android counterpart are never requested.
 */
package com.allatra.permissions

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_CALENDAR
import android.Manifest.permission.WRITE_CONTACTS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.allatra.commons.getAppContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.commons.utils.valueobserver.ValueObserver
import com.allatra.lifecycle.LifeCycleMonitor
import com.allatra.permissions.utils.PermissionsRejectionCounter
import java.util.HashMap
import java.util.LinkedList

/**
 * Must be set by init before any status check or denied request reaches it, or the lateinit access
 * throws.
 */
internal lateinit var permissionRejectionCounter: PermissionsRejectionCounter

object PermissionsCore {

    /**
     * Holds the checker between registerPermissionChecker and unregisterPermissionChecker; the two
     * assertions expect these calls to alternate.
     */
    private val permissionCheckerObserver: ValueObserver<PermissionChecker> = OneTimeValueObserver()
    /**
     * Next request code; it starts at 1000 and grows by one per native request, so concurrent
     * requests get distinct codes such as 1000 and 1001.
     */
    private var counter = 1000

    fun registerPermissionChecker(permissionChecker: PermissionChecker) {
        Assertions.assertNull(permissionCheckerObserver.value)
        permissionCheckerObserver.value = permissionChecker
    }

    fun unregisterPermissionChecker() {
        Assertions.assertNonNull(permissionCheckerObserver.value)
        permissionCheckerObserver.value = null
    }

    /**
     * Returns true when granted. Returns false when denied and recorded as denied with no
     * rationale to show. Returns null when the type has no Android permission or asking again
     * could still succeed.
     */
    fun isPermissionGranted(permission: PermissionType): Boolean? {
        return when (val nativeType = getNativeType(permission)) {
            null -> null
            else -> {
                when (val result = ContextCompat.checkSelfPermission(getAppContext(), nativeType)) {
                    PackageManager.PERMISSION_GRANTED -> true
                    PackageManager.PERMISSION_DENIED -> {
                        val activity = LifeCycleMonitor.foregroundObserver.value
                        if (Assertions.assertNonNull(activity, "foreground activity should not be null")) return false
                        // A rationale means the user refused once but can still be asked, so the
                        // state is reported as undetermined.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity as Activity, nativeType)) {
                            null
                        } else if (permissionRejectionCounter.hasBeenDenied(nativeType)) {
                            false
                        } else {
                            // Should Show if a permission has been requested for the first time or in some unclear situations
                            null
                        }
                    }
                    else -> {
                        Assertions.fail("unknown check self permission result $result")
                        false
                    }
                }
            }
        }
    }

    /**
     * Asks in list order and stops at the first denial. For [Camera, Microphone, Location] with
     * Camera denied, the callback gets false for all three, and Microphone and Location are never
     * requested. Types with no native permission count as granted, and a repeated type is asked
     * again with its last answer winning.
     */
    fun askPermissions(permissions: List<PermissionType>, callback: (Map<PermissionType, Boolean>) -> Unit) {
        val result = HashMap<PermissionType, Boolean>()

        fun askRecursively(permissionsToAsk: MutableList<PermissionType>, onComplete: () -> Unit) {
            if (permissionsToAsk.isEmpty()) return onComplete()
            val permission = permissionsToAsk[0]
            permissionsToAsk.removeAt(0)
            askPermission(permission) { granted ->
                result[permission] = granted
                if (granted) askRecursively(permissionsToAsk, onComplete)
                else {
                    for (notAskedPermission in permissionsToAsk) {
                        result[notAskedPermission] = false
                    }
                    onComplete()
                }
            }
        }

        // LinkedList copies the caller's list, so removing from the front leaves it unchanged; an
        // empty list completes at once with an empty map.
        askRecursively(LinkedList(permissions)) { callback(result) }
    }

    private fun askPermission(type: PermissionType, callback: (Boolean) -> Unit) {
        when (val nativeType = getNativeType(type)) {
            // Notifications, Photos and Bluetooth map to null and are reported as granted without
            // a request.
            null -> callback(true)
            else -> {
                val id = synchronized(this) { counter++ }
                // The request is made from a listener on permissionCheckerObserver, which receives
                // the checker set by registerPermissionChecker.
                permissionCheckerObserver.addListener { permissionChecker ->
                    permissionChecker.requestPermissions(id, nativeType) { granted ->
                        if (!granted) {
                            // Recorded so isPermissionGranted can later return false instead of
                            // null.
                            permissionRejectionCounter.savePermissionHasBeenDenied(nativeType)
                        }
                        callback(granted)
                    }
                }
            }
        }
    }

    private fun getNativeType(type: PermissionType) = when (type) {
        PermissionType.Storage -> WRITE_EXTERNAL_STORAGE
        PermissionType.Camera -> CAMERA
        PermissionType.Calendar -> WRITE_CALENDAR
        PermissionType.Contacts -> WRITE_CONTACTS
        PermissionType.Location -> ACCESS_COARSE_LOCATION
        PermissionType.Microphone -> RECORD_AUDIO
        PermissionType.ReadPhoneState -> READ_PHONE_STATE
        PermissionType.CallPhone -> CALL_PHONE
        PermissionType.Notifications -> null
        PermissionType.Photos -> null
        PermissionType.Bluetooth -> null
    }
}

/**
 * Creates the rejection counter from the application; isDebug and params are not read here.
 */
fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    permissionRejectionCounter = PermissionsRejectionCounter(application)
}

/**
 * Returns the single PermissionsBridge object for the engine to expose.
 */
fun getBridge(): Bridge = PermissionsBridge
