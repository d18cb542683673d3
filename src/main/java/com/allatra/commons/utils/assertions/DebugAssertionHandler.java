/*
 * Turns each assertion into a thrown unchecked exception, so a failed check stops the caller
 * immediately.
 */
package com.allatra.commons.utils.assertions;

public class DebugAssertionHandler implements AssertHandler {

    @Override
    public void onAssert(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public void onAssert(Throwable exception, String message) {
        // The original exception becomes the cause, keeping its stack trace.
        throw new RuntimeException(message, exception);
    }
}
