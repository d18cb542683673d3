package com.telvolor.android.livesdk;

/**
 * The Live back-end that the SDK talks to; each has its base URL resource.
 */
public enum LiveSDKTarget {
    PRODUCTION,
    SANDBOX
}
