package com.telvolor.android.livesdk;

/**
 * Notified of the outcome of an SDK call.
 */
public interface LiveSDKResultListener<T> {
    void onSuccess(T result);

    void onFailure(LiveSDKException exception);
}
