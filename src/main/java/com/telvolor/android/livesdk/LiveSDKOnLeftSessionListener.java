package com.telvolor.android.livesdk;

/**
 * Notified when the learner has left a session: the time left when it started, the time left when
 * it was left (milliseconds) and the session request's ID.
 */
public interface LiveSDKOnLeftSessionListener {
    void onLeftSession(Long initialTime, Long timeRemaining, String sessionRequestId);
}
