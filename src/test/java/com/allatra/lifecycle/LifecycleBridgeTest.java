/*
 * Robolectric tests of the lifecycle calls that a launcher or a page makes through the app driver.
 * One test opens a sandbox screen and feeds its result back. One adds and removes a UI component
 * fragment. One has a page register a back listener and then close its own sandbox. Each test
 * reads immediate answers from driver.call or callPage, and later output from nextEvent or
 * nextScript in the order the app produced it.
 */
package com.allatra.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.allatra.activity.AllatraActivity;
import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleBridgeTest {

    @Test
    public void opensASandboxAndReportsItsResultAsLessonResults() {
        AppDriver driver = AppDriver.launcher();
        AllatraActivity activity = driver.activity();
        // openSandbox answers an empty array at once. The sandbox is a new AllatraActivity whose
        // "json" extra carries the whole request, so its PlayURL can be found there.
        assertEquals("[]", driver.call("openSandbox", "{\"launchType\":\"new\",\"destroyCallback\":\"done\",\"PlayURL\":\"lesson.html\"}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllatraActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("json").contains("lesson.html"));

        // A RESULT_OK carrying a userResult extra comes back as an onLessonResults event, whose
        // data is that extra's text quoted again as a JSON string.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("userResult", "{\"score\":5}"));
        assertEquals("{\"event\":\"onLessonResults\",\"data\":\"{\\\"score\\\":5}\"}", driver.nextEvent());

        // The answer holds the sandbox activity's hashCode in hex, beside code 0.
        assertEquals("[\"{\\\"hash\\\":\\\"" + Integer.toHexString(activity.hashCode()) + "\\\",\\\"code\\\":0}\"]",
                driver.call("getCurrentSandboxHash", "{}"));
        driver.close();
    }

    @Test
    public void addsAndRemovesUIComponents() {
        AppDriver driver = AppDriver.launcher();
        assertEquals("[\"{\\\"code\\\":0}\"]", driver.call("addUIComponent", "{\"name\":\"Flutter\",\"params\":{\"initialRoute\":\"/words\"}}"));
        // Pushes and pops are spaced by the helper's bounce, so they land a moment after the answer.
        assertTrue(driver.idleUntil(() -> driver.activity().getSupportFragmentManager().getFragments().size() == 2));
        assertEquals("[\"{\\\"code\\\":0}\"]", driver.call("removeUIComponent", "{}"));
        assertTrue(driver.idleUntil(() -> driver.activity().getSupportFragmentManager().getFragments().size() == 1));
        driver.close();
    }

    @Test
    public void aPageHearsBackPressesAndClosesItsSandboxWithAResult() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        // Drops the first script the page gets, so the next read is the back listener's answer.
        driver.nextScript();
        driver.callPage("LifecycleBridge", "setOnBackListener", "{\"resultCallback\":\"onBack\"}");
        // Lets queued work run so the listener is in place before the back press.
        driver.idle();
        driver.activity().onBackPressed();
        assertEquals("NativeBridge.resultForCallback(onBack,[])", driver.nextScript().trim());

        // closeSandbox finishes the screen and hands back its whole parameter object as the
        // userResult extra.
        driver.callPage("LifecycleBridge", "closeSandbox", "{\"resultCallback\":\"closed\"}");
        driver.idle();
        assertTrue(driver.activity().isFinishing());
        assertEquals("{\"resultCallback\":\"closed\"}", shadowOf(driver.activity()).getResultIntent().getStringExtra("userResult"));
    }
}
