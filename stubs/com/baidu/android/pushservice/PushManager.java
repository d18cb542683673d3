/* Stand-in for the Baidu push service (a vendor SDK that no registry serves): only the members the project
   calls. There is no push server here, so nothing binds and no message arrives. */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {
    /** Without a push server the device is never bound, so PushMessageReceiver.onBind is not called. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    /** Without a push server the service never ran, so there is nothing to stop. */
    public static void stopWork(Context context) {
    }

    public static void setDefaultNotificationBuilder(Context context, BasicPushNotificationBuilder builder) {
    }

    public static void setTags(Context context, List<String> tags) {
    }
}
