/*
 * Checks that a push notification handed to the push receiver reaches a page that registered a
 * listener through NotificationsBridge. It also checks that nothing reaches the page once that
 * listener is removed.
 */
package com.allatra.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allatra.baidupush.BaiduPushMessageReceiver;
import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsBridgeTest {

    @Test
    public void aPushNotificationReachesThePageListenersAndIsKept() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        // Each answered page call gets a callback name numbered in call order: cb1 here, cb2 for
        // setTags, and cb3 for the removal.
        assertEquals("NativeBridge.resultForCallback(cb1,[])", driver.callPageForAnswer("NotificationsBridge", "setOnNotificationArriveListener", "{\"callback\":\"onPush\"}"));
        assertNotNull(driver.callPageForAnswer("NotificationsBridge", "setTags", "{\"tags\":[\"lesson\"]}"));

        // The script sent to the page carries the title and the fields of the custom JSON.
        new BaiduPushMessageReceiver().onNotificationArrived(RuntimeEnvironment.getApplication(), "New words", "Five new words", "{\"lesson\":\"3\"}");
        String script = driver.nextScript();
        assertTrue(script, script.contains("NativeBridge.resultForCallback(onPush,") && script.contains("\"lesson\":\"3\"")
                && script.contains("\"title\":\"New words\""));

        assertEquals("NativeBridge.resultForCallback(cb3,[])", driver.callPageForAnswer("NotificationsBridge", "removeNotificationArriveListener", "{\"callback\":\"onPush\"}"));
        // After removal, an arrival sends the page no script, even one with empty custom content.
        new BaiduPushMessageReceiver().onNotificationArrived(RuntimeEnvironment.getApplication(), "More", "Again", "");
        assertEquals(null, driver.nextScript());
        driver.close();
    }
}
