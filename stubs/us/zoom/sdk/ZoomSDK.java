/* Stand-in for the Zoom meeting SDK (a vendor SDK that no registry serves): only the members the project
   calls. There is no meeting server or camera here: every device is supported, initializing with a key
   and secret succeeds, and a joined meeting is the app's meeting screen with no one else in it. */
package us.zoom.sdk;

import android.content.Context;

import java.util.Locale;

public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();
    private boolean initialized;
    private Locale locale;

    public static ZoomSDK getInstance() {
        return instance;
    }

    public boolean isDeviceSupported(Context context) {
        return true;
    }

    /** Answers the listener at once: 0 when a key and a secret are given, 1 otherwise. */
    public void initialize(Context context, String appKey, String appSecret, ZoomSDKInitializeListener listener) {
        initialized = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
        listener.onZoomSDKInitializeResult(initialized ? 0 : 1, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSdkLocale(Context context, Locale locale) {
        this.locale = locale;
    }

    /** Null until the SDK is initialized. */
    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public boolean logoutZoom() {
        meetingService.leaveCurrentMeeting(false);
        return true;
    }
}
