/*
 * Robolectric tests that drive a page through its bridges. Each test starts a driver on a page and
 * skips its scripts before making any call. One test replaces the page with a sandbox and checks
 * the web view and base URLs. The other clears the cache, registers a pause callback and checks
 * that pausing runs it.
 */
package com.allatra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.driver.AppDriver;
import com.allatra.webview.WebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A page's sandbox: replacing itself, its pause callback, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class PageSandboxTest {

    @Test
    public void replaceSelfShowsTheNewPageWithOneBaseUrl() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        // The first bridge callback is answered as cb1 with an empty argument list. The single
        // base URL asserted at the end shows that replaceSelf kept no entry for the old page.
        assertEquals("NativeBridge.resultForCallback(cb1,[])", driver.callPageForAnswer("LifecycleBridge", "openSandbox",
                "{\"launchType\":\"replaceSelf\",\"PlayURL\":\"cloudapp/replaced.html\",\"displaySplash\":false}"));
        WebViewEngine webView = driver.activity().findViewById(R.id.webview);
        // The new page loads later, so the test idles until the web view's last URL ends in it
        // before asserting.
        driver.idleUntil(() -> shadowOf(webView).getLastLoadedUrl().endsWith("replaced.html"));
        assertEquals("file:///android_asset/cloudapp/replaced.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(List.of("file:///android_asset/cloudapp/replaced.html"), CommonsCoreKt.executionContextOf().getBaseUrls());
    }

    @Test
    public void thePageHearsItsPauseWhilePausedAndClearsTheCacheQuietlyByDefault() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        assertEquals("NativeBridge.resultForCallback(cb1,[])", driver.callPageForAnswer("libCommonsBridge", "clearCache", "{}"));
        // The name given as resultCallback is the callback that the pause script reports to.
        driver.callPage("LifecycleBridge", "setOnPauseListener", "{\"resultCallback\":\"onPause\"}");
        driver.idle();
        driver.controller.pause();
        assertEquals("NativeBridge.resultForCallback(onPause,[])", driver.nextScript().trim());
    }
}
