package com.telvolor.android.livesdk;

/**
 * Body returned by getSessionConfig: the Zoom key and secret, each AES-encrypted as hex.
 */
class LiveAPISessionConfigResponseBody {
    String sessionStartId;
    String sessionStartCode;
}
