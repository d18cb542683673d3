/*
 * Holds the response data of getTestSessionConfig, one string per returned field.
 */
package com.telvolor.android.livesdk;

class LiveAPITestSessionConfigResponseBody {
    String sessionStartId;
    String sessionStartCode;
    String meetingId;
    String name;
}
