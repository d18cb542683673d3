package com.allatra.gcm;

import android.content.Context;

import com.allatra.service.Settings;

/**
 * The device's registration with Google's push service, as Settings stores it.
 */
public class GcmRegistrar {

    /** The stored registration id, or "" before registration. */
    public static String getRegistrationId(Context context) {
        return Settings.getPushNotificationID(context, "GCM");
    }
}
