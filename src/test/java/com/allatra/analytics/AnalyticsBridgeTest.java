/*
 * Checks that default params set through the analytics bridge are merged into each event's params
 * at a registered tracker. The test registers its own tracker, which records every event as its
 * name followed by its params sorted by key. It then makes two bridge calls and compares the
 * single recorded line.
 */
package com.allatra.analytics;

import static org.junit.Assert.assertEquals;

import com.allatra.driver.AppDriver;
import com.allatra.libanalytics.AnalyticsCore;
import com.allatra.libanalytics.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    @Test
    public void tracksEventsWithTheDefaultParamsAtEveryRegisteredTracker() {
        AppDriver driver = AppDriver.launcher();
        List<String> tracked = new ArrayList<>();
        AnalyticsCore.INSTANCE.registerTracker(new AnalyticsTracker() {
            @Override
            public void trackEvent(String event, Map<String, String> params) {
                // addDefaults adds into the map it is given, so the params are copied first. The
                // TreeMap orders the keys, so "lesson" always prints before "user".
                Map<String, String> withDefaults = new HashMap<>(params);
                AnalyticsCore.INSTANCE.addDefaults(withDefaults);
                tracked.add(event + " " + new java.util.TreeMap<>(withDefaults));
            }

            @Override
            public void trackNetworkActivity(String url, int responseCode, String responseMessage, long time, long bytesRead) {
            }

            @Override
            public void trackAssertion(String message, String fileName) {
            }

            @Override
            public void trackNetworkError(Throwable th, String message) {
            }

            @Override
            public void trackError(Throwable th, String message) {
            }
        });
        assertEquals("[]", driver.call("setupAnalyticDefaultParams", "{\"defaultParams\":{\"user\":\"7\"}}"));
        assertEquals("[]", driver.call("trackEvent", "{\"name\":\"lessonDone\",\"params\":{\"lesson\":\"1\"}}"));
        // The event's own params lesson=1 plus the default user=7 give "lessonDone {lesson=1,
        // user=7}".
        assertEquals(List.of("lessonDone {lesson=1, user=7}"), tracked);
        driver.close();
    }
}
