/*
 * Forwards each assertion to the analytics singleton, sending plain messages and exceptions to
 * separate tracking calls.
 */
package com.allatra.commons.utils.assertions;

import com.allatra.libanalytics.AnalyticsCore;

public class AssertionTracker implements AssertHandler {

    @Override
    public void onAssert(String message) {
        // The class name goes along as the second argument.
        AnalyticsCore.INSTANCE.trackAssertion(message, "AssertionTracker");
    }

    @Override
    public void onAssert(Throwable exception, String message) {
        AnalyticsCore.INSTANCE.trackError(exception, message);
    }
}
