/*
 * Drives the launcher activity through AppDriver to check the Flutter bridge's lifecycle. One test
 * calls destroyFlutterEngine while the fragment is showing and sees the cached main engine
 * survive. It then backs out and waits until the fragment is gone, the engine is destroyed and its
 * cache entry is removed. The other test shows and closes an info screen through executeCommands,
 * idles a second, checks that a QFlutterFragment is still attached, and checks that the same
 * command is answered again.
 */
package com.allatra.flutterwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allatra.driver.AppDriver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    @Test
    public void destroysTheMainEngineOnceItsFragmentIsGone() {
        AppDriver driver = AppDriver.launcher();
        // The engine is fetched now, while the cache still holds it under "flutter" + "main".
        FlutterEngine engine = FlutterEngineCache.getInstance().get("flutter" + "main");
        assertEquals("[]", driver.call("destroyFlutterEngine", "{}"));
        assertFalse("the fragment still uses the engine", engine.isDestroyed());

        driver.callAsync("endProgress", (String) null);
        driver.activity().onBackPressed();
        // The fragment must be gone before the engine is checked; assertTrue fails if idleUntil
        // reports that the condition never held.
        assertTrue(driver.idleUntil(() -> driver.activity().getSupportFragmentManager().getFragments().isEmpty()));
        assertTrue(driver.idleUntil(engine::isDestroyed));
        assertFalse(FlutterEngineCache.getInstance().contains("flutter" + "main"));
    }

    @Test
    public void theDartAppKeepsItsAnswersAfterShowingAndClosingAHidingScreen() {
        AppDriver driver = AppDriver.launcher();
        String screen = "{\"commands\":[{\"type\":\"showScreen\",\"screenId\":\"info\",\"transition\":\"fade\",\"screenData\":[]}]}";
        assertEquals("[]", driver.call("executeCommands", screen));
        assertEquals("[]", driver.call("executeCommands", "{\"commands\":[{\"type\":\"closeScreen\",\"screenId\":\"info\"}]}"));
        // A second of idle lets the close settle before the fragments are inspected.
        driver.idle(1000);
        assertTrue(driver.activity().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof QFlutterFragment));
        // The repeated command must get the same empty answer as the first.
        assertEquals("[]", driver.call("executeCommands", screen));
        driver.close();
    }
}
