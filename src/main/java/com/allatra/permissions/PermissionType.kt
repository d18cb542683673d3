/*
 * Permission kinds named by the web side, with type holding the same name as text; PermissionsCore
 * maps each to an Android permission or to none.
 */
package com.allatra.permissions

enum class PermissionType(val type: String) {
    Storage("Storage"),
    Camera("Camera"),
    Calendar("Calendar"),
    Contacts("Contacts"),
    Location("Location"),
    Microphone("Microphone"),
    ReadPhoneState("ReadPhoneState"),
    CallPhone("CallPhone"),
    Notifications("Notifications"),
    Photos("Photos"),
    Bluetooth("Bluetooth")
}
