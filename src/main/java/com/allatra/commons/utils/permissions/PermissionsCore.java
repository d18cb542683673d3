/*
 * Asks for a list of abstract permission types one after another and reports a map from each type
 * to a granted flag. Each type is mapped to an Android manifest permission, given a fresh request
 * code and sent to the PermissionChecker that a UI component registers. Types with no runtime
 * permission count as granted without asking. The first denial ends the sequence and marks every
 * remaining type false. Registration and unregistration must alternate, as each asserts the
 * opposite state.
 */
package com.allatra.commons.utils.permissions;

import android.Manifest;
import androidx.annotation.StringDef;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver;
import com.allatra.commons.utils.valueobserver.ValueObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;
import rx.functions.Action1;

public class PermissionsCore
{
    /**
     * Holds the registered checker; requests are handed to listeners added here, and those
     * listeners call the checker they receive.
     */
    private ValueObserver<PermissionChecker> permissionCheckerObserver;
    /**
     * Next request code, starting at 1000; each request takes the current value and increments it.
     */
    private int counter = 1000;

    @StringDef({PermissionType.PermissionTypeStorage, PermissionType.PermissionTypeCamera, PermissionType.PermissionTypeMicrophone,
            PermissionType.PermissionTypeLocation, PermissionType.PermissionTypeContacts, PermissionType.PermissionTypeCalendar,
            PermissionType.PermissionTypeReadPhoneState, PermissionType.PermissionTypeCallPhone,
            PermissionType.PermissionTypePhotos, PermissionType.PermissionTypeNotifications, PermissionType.PermissionTypeBluetooth})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionType
    {
        String PermissionTypeStorage = "Storage";
        String PermissionTypeCamera = "Camera";
        String PermissionTypeMicrophone = "Microphone";
        String PermissionTypeLocation = "Location";
        String PermissionTypeContacts = "Contacts";
        String PermissionTypeCalendar = "Calendar";
        String PermissionTypeReadPhoneState = "ReadPhoneState";
        String PermissionTypeCallPhone = "CallPhone";
        String PermissionTypePhotos = "Photos";
        String PermissionTypeNotifications = "Notifications";
        String PermissionTypeBluetooth = "Bluetooth";
    }

    public PermissionsCore()
    {
        permissionCheckerObserver = new OneTimeValueObserver<>();
    }

    public void registerPermissionChecker(PermissionChecker permissionChecker)
    {
        Assertions.assertNull(permissionCheckerObserver.getValue());
        permissionCheckerObserver.setValue(permissionChecker);
    }

    public void unregisterPermissionChecker()
    {
        Assertions.assertNonNull(permissionCheckerObserver.getValue());
        permissionCheckerObserver.setValue(null);
    }

    /**
     * The list is consumed, so it must be mutable. For example, [Camera, Microphone, Location]
     * with Camera granted and Microphone denied gives {Camera=true, Microphone=false,
     * Location=false}.
     */
    public void askPermissions(List<String> permissions, Action1<Map<String, Boolean>> listener)
    {
        final Map<String, Boolean> result = new HashMap<>();
        askRecursively(permissions, result, () -> listener.call(result));
    }

    private void askRecursively(List<String> permissions, Map<String, Boolean> result, Action0 listener)
    {
        if (permissions.isEmpty())
        {
            listener.call();
            return;
        }

        String permission = permissions.get(0);
        // Removing the first entry before asking leaves the recursive call only what is left; an
        // empty list calls the final listener, so an empty input yields an empty map.
        permissions.remove(0);
        askPermission(permission, granted -> {
            // A type listed twice keeps only the flag from its later answer.
            result.put(permission, granted);
            if (granted)
            {
                askRecursively(permissions, result, listener);
            }
            else
            {
                // The types still in the list are never asked; they are reported as denied.
                for (String otherPermission : permissions)
                {
                    result.put(otherPermission, false);
                }

                listener.call();
            }
        });
    }

    private void askPermission(String permission, Action1<Boolean> listener)
    {
        final String type = getNativeType(permission);
        // Notifications, Bluetooth and Photos map to null, so they are reported granted without a
        // request.
        if (type == null)
        {
            listener.call(true);
            return;
        }
        int requestCode = counter;
        counter++;
        permissionCheckerObserver.addListener(permissionChecker -> permissionChecker.requestPermissions(requestCode, type, listener));
    }

    private String getNativeType(String permissionType)
    {
        switch (permissionType)
        {
            case PermissionType.PermissionTypeStorage:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case PermissionType.PermissionTypeCamera:
                return Manifest.permission.CAMERA;
            case PermissionType.PermissionTypeMicrophone:
                return Manifest.permission.RECORD_AUDIO;
            case PermissionType.PermissionTypeLocation:
                return Manifest.permission.ACCESS_COARSE_LOCATION;
            case PermissionType.PermissionTypeContacts:
                return Manifest.permission.WRITE_CONTACTS;
            case PermissionType.PermissionTypeCalendar:
                return Manifest.permission.WRITE_CALENDAR;
            case PermissionType.PermissionTypeReadPhoneState:
                return Manifest.permission.READ_PHONE_STATE;
            case PermissionType.PermissionTypeCallPhone:
                return Manifest.permission.CALL_PHONE;

            case PermissionType.PermissionTypeNotifications:
            case PermissionType.PermissionTypeBluetooth:
            case PermissionType.PermissionTypePhotos:
                return null;
        }

        // Any type outside the switch goes to Assertions.fail; if that returns, the null makes
        // askPermission report the type as granted.
        Assertions.fail("Permission %s not implemented!", permissionType);
        return  null;
    }
}
