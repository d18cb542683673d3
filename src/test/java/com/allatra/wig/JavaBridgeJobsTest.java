package com.allatra.wig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allatra.WIGActivity;
import com.allatra.driver.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's calls on the javaBridge in WIGActivity, each answered to the page as its handler writes it. */
@RunWith(RobolectricTestRunner.class)
public class JavaBridgeJobsTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/lesson.html\"}");
        driver.skipScripts();
    }

    /** The answer script to the page's callback, or null. */
    private String answer(Object callback) {
        for (String script; (script = driver.nextScript()) != null; ) {
            if (script.replace(" ", "").replace("window.", "").startsWith("NativeBridge.resultForCallback(" + callback + ",")) return script;
        }
        return null;
    }

    @Test
    public void theDeviceTheLanguageAndTheConnectionAreReported() throws Exception {
        driver.callPage("javaBridge", "getGUID", "{\"callback\":1}");
        assertTrue(answer(1).matches(".*\\[\"[0-9a-f-]{8,}\"\\].*"));
        driver.callPage("javaBridge", "getSystemLanguage", "{\"resultCallback\":2}");
        assertEquals("NativeBridge.resultForCallback(2,[\"en_US\"])", answer(2));
        driver.callPage("javaBridge", "isConnected", "{\"resultCallback\":\"3\"}");
        assertTrue(answer(3).contains("[true]"));
    }

    @Test
    public void thePageQueriesTheDatabaseAndKeepsAlarms() throws Exception {
        driver.callPage("javaBridge", "selectSQL", "{\"sql\":\"SELECT 6 * 7 AS answer\",\"resultCallback\":\"4\"}");
        assertTrue(answer(4).contains("42"));
        driver.callPage("javaBridge", "createAlarm", "{\"id\":\"a1\",\"enabled\":0,\"title\":\"Study\",\"text\":\"Lesson 3\",\"year\":2030,"
                + "\"month\":1,\"day\":2,\"hour\":8,\"minute\":0,\"resultCallback\":\"5\"}");
        assertTrue(answer(5).contains("\"id\":\"a1\""));
        driver.callPage("javaBridge", "getAllAlarms", "{\"resultCallback\":\"6\"}");
        assertTrue(answer(6).contains("Lesson 3"));
        driver.callPage("javaBridge", "removeAllAlarms", "{\"resultCallback\":\"7\"}");
        driver.callPage("javaBridge", "getAllAlarms", "{\"resultCallback\":\"8\"}");
        assertEquals("NativeBridge.resultForCallback(8, [{}])", answer(8));
    }

    @Test
    public void theCocosSceneIsShownAndClosed() throws Exception {
        WIGActivity screen = (WIGActivity) driver.controller.get();
        driver.callPage("javaBridge", "cocosStartActivity", "{\"scene\":\"quiz\",\"resultCallback\":9}");
        driver.idle();
        assertTrue(screen.isCocosDisplayed());
        driver.callPage("javaBridge", "cocosCloseActivity", "{\"score\":3}");
        assertTrue(answer(9).contains("\"score\":3"));
        assertTrue(!screen.isCocosDisplayed());
    }
}
