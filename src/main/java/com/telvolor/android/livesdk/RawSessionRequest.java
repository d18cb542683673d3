package com.telvolor.android.livesdk;

/**
 * A SessionRequest as the server sends it, before timeDifference is set from its currentTime.
 */
class RawSessionRequest extends SessionRequest {
}
