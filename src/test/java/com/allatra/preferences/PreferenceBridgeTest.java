/*
 * Checks the preference calls of the launcher's driver. Each typed put is read back by its
 * matching get, and a collection put is read back by one getCollection call. After
 * clearLocalPreferences, a string reads as empty and an integer as zero.
 */
package com.allatra.preferences;

import static org.junit.Assert.assertEquals;

import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceBridgeTest {

    @Test
    public void storesValuesSinglyAndInCollectionsUntilCleared() {
        AppDriver driver = AppDriver.launcher();
        driver.call("putString", "{\"key\":\"name\",\"value\":\"Ann\"}");
        driver.call("putInteger", "{\"key\":\"level\",\"value\":3}");
        driver.call("putLong", "{\"key\":\"seen\",\"value\":1700000000000}");
        driver.call("putBoolean", "{\"key\":\"sound\",\"value\":true}");
        // Answers come back as JSON literals, so a string arrives in quotes while numbers and
        // booleans arrive bare.
        assertEquals("\"Ann\"", driver.call("getString", "{\"key\":\"name\"}"));
        assertEquals("3", driver.call("getInteger", "{\"key\":\"level\"}"));
        assertEquals("1700000000000", driver.call("getLong", "{\"key\":\"seen\"}"));
        assertEquals("true", driver.call("getBoolean", "{\"key\":\"sound\"}"));

        driver.call("putCollection", "[{\"valueType\":\"string\",\"key\":\"a\",\"value\":\"x\"},"
                + "{\"valueType\":\"integer\",\"key\":\"b\",\"value\":7}]");
        // getCollection answers a JSON string that holds an object keyed by each requested key,
        // which is why the inner quotes are escaped.
        assertEquals("\"{\\\"a\\\":\\\"x\\\",\\\"b\\\":7}\"", driver.call("getCollection",
                "[{\"valueType\":\"string\",\"key\":\"a\"},{\"valueType\":\"integer\",\"key\":\"b\"}]"));

        // Clearing takes no argument, so null is passed.
        driver.call("clearLocalPreferences", null);
        assertEquals("\"\"", driver.call("getString", "{\"key\":\"name\"}"));
        assertEquals("0", driver.call("getInteger", "{\"key\":\"level\"}"));
        driver.close();
    }
}
