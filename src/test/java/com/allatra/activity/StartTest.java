/*
 * Robolectric tests of the two ways the activity starts. A launcher start shows a Flutter
 * fragment. A page start loads a local asset page into the web view and adds no fragment.
 */
package com.allatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.allatra.driver.AppDriver;
import com.allatra.flutterwrapper.QFlutterFragment;
import com.allatra.webview.WebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsTheSplashThenTheFlutterApp() {
        AppDriver driver = AppDriver.launcher();
        assertTrue(driver.activity().getSupportFragmentManager().getFragments().get(0) instanceof QFlutterFragment);
        assertTrue(driver.viewTree(), driver.viewTree().contains("\"AllatraTalk\""));
        driver.close();
    }

    @Test
    public void pageStartLoadsTheLocalPageInTheWebView() {
        AppDriver driver = AppDriver.page("cloudapp/index.html?lesson=1");
        WebViewEngine webView = driver.activity().findViewById(R.id.webview);
        // The query string of the requested page does not appear in the URL the web view loaded,
        // so "?lesson=1" is not part of the asset path.
        assertEquals("file:///android_asset/cloudapp/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(driver.activity().getSupportFragmentManager().getFragments().isEmpty());
        driver.close();
    }
}
