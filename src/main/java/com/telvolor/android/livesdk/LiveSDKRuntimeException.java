/*
 * Unchecked exception base for the SDK with one nested subclass; both constructors are
 * package-private and take only a message.
 */
package com.telvolor.android.livesdk;

public abstract class LiveSDKRuntimeException extends RuntimeException {

    LiveSDKRuntimeException(String message) {

        super(message);
    }

    public static class NotInitializedException extends LiveSDKRuntimeException {

        NotInitializedException(String message) {

            super(message);
        }
    }
}
