package com.telvolor.android.livesdk;

/**
 * Envelope of every Live API response: the payload is under "data".
 */
class LiveAPIResponse<T> {
    T data;
}
