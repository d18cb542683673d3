/*
 * Robolectric tests of the commons bridge. A driver is launched before each test and closed after
 * it. The tests check the fixed answers for version, platform, config strings and language, and
 * the code for an unknown method. They also check how event subscriptions stack and that a missing
 * asset does not end the app.
 */
package com.allatra.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allatra.commons.flow.FlowCore;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.driver.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonsBridgeTest {
    /**
     * Set in start and closed in stop, so each test runs against a newly launched app.
     */
    private AppDriver driver;

    @Before
    public void start() {
        driver = AppDriver.launcher();
    }

    @After
    public void stop() {
        driver.close();
    }

    @Test
    public void answersVersionPlatformConfigAndLanguage() {
        assertEquals("\"1.4.20240917.3196\"", driver.call("getVersionName", null));
        assertEquals("\"3196\"", driver.call("getVersionCode", null));
        assertEquals("\"android\"", driver.call("getPlatformName", null));
        assertEquals("\"AllatraTalk\"", driver.call("getConfigString", "{\"key\":\"app_name\"}"));
        // An unknown config key answers an empty JSON string rather than an error code.
        assertEquals("\"\"", driver.call("getConfigString", "{\"key\":\"no_such_string\"}"));
        assertEquals("[\"\\\"en_US\\\"\"]", driver.call("getSystemLanguage", "{}"));
        assertEquals("[]", driver.call("log", "{\"channel\":\"i\",\"tag\":\"page\",\"message\":\"hello\"}"));
        // A method the bridge does not know answers code -20, wrapped in a JSON string.
        assertEquals("\"{\\\"code\\\":-20}\"", driver.call("noSuchMethod", "{}"));
    }

    @Test
    public void forwardsEventsToTheNewestSubscriberUntilTheStackIsCleared() {
        // Two subscriptions to one event act as a stack. n=1 reaches only the newer one. After one
        // unsubscribe, n=2 reaches the older one. After clearing the stack, n=3 reaches none.
        driver.callAsync("subscribeForEvent", "{\"event\":\"tick\"}");
        driver.callAsync("subscribeForEvent", "{\"event\":\"tick\"}");
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 1));
        // The event's data map arrives as a JSON string nested inside the event object.
        assertEquals("{\"event\":\"tick\",\"data\":\"{\\\"n\\\":1}\"}", driver.nextEvent());
        assertNull("only the newest subscriber is registered", driver.nextEventNow());

        assertEquals("[]", driver.call("unsubscribeFromEvent", "{\"event\":\"tick\"}"));
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 2));
        assertEquals("{\"event\":\"tick\",\"data\":\"{\\\"n\\\":2}\"}", driver.nextEvent());

        assertEquals("[]", driver.call("unsubscribeFromEventAndClearStack", "{\"event\":\"tick\"}"));
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 3));
        assertNull(driver.nextEventNow());
    }

    @Test
    public void aMissingAssetIsLoggedAndTheAppGoesOn() {
        // The main thread's handler is swapped for one that raises AssertionError, so a crash on
        // that thread fails the test. The original handler is restored in finally even if a load
        // throws.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler device = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, crash) -> {
            throw new AssertionError("the app would end", crash);
        });
        List<String> texts = new ArrayList<>();
        try {
            StorageUtils.loadStringFromAssets("no_such_asset.json", texts::add);
            StorageUtils.loadStringFromAssets("splash/splash.json", texts::add);
            // The idle gives both loads time to deliver their callbacks before the texts are
            // counted.
            driver.idle(300);
        } finally {
            main.setUncaughtExceptionHandler(device);
        }
        // Only the existing asset adds text. The missing one adds nothing, and no crash reached
        // the handler.
        assertEquals(1, texts.size());
    }
}
