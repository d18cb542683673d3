/*
 * Callback for reporting a failed assertion, optionally with its causing exception.
 */
package com.allatra.commons.utils.assertions;

public interface AssertHandler {

    void onAssert(String message);

    void onAssert(Throwable exception, String message);
}
