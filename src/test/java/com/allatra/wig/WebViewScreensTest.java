/*
 * Robolectric tests for WIGActivity, its bridge calls and the start-up screen that launches it.
 * Each test builds the activity through AppDriver.declared, with a class name and a JSON object of
 * extras (null in the last test). It then either calls the page's bridge methods by name through
 * callPage and checks the answer or the next script sent back, or inspects the intent the activity
 * starts. AppDriver holds the activity controller, which the tests use to reach views and to check
 * whether the activity is finishing.
 */
package com.allatra.wig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.allatra.WIGActivity;
import com.allatra.activity.R;
import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older WebView screens: WIGActivity's page and its bridges, and the start-up screen that opens them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreensTest {

    @Test
    public void aLessonPageLoadsFromTheServerAndItsBridgesAnswer() throws Exception {
        // The test expects the relative PlayURL in the extras to load from this stored host, with
        // a query that starts with "?v=".
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putString("locationApiHost", "http://127.0.0.1:9").commit();
        AppDriver driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"/cloudapp/lesson.html\",\"WebViewProgressLimit\":60}");
        WebView page = driver.controller.get().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:9/cloudapp/lesson.html?v="));

        driver.callPage("javaBridge", "putString", "{\"key\":\"level\",\"value\":\"3\"}");
        assertEquals("3", driver.callPage("javaBridge", "getString", "{\"key\":\"level\"}"));
        // With WebViewProgressLimit 60 in the extras, a page progress of 50 is expected to show as
        // 80 on the progress bar.
        driver.callPage("javaBridge", "setProgress", 50);
        // The bar is read only after the looper has run, so any update posted to it has been
        // applied.
        driver.idle();
        assertEquals(80, ((ProgressBar) driver.controller.get().findViewById(com.allatra.libqoocotalk.R.id.progress)).getProgress());
        driver.callPage("allatraBridge", "closeActivity");
        assertTrue(driver.controller.get().isFinishing());
    }

    @Test
    public void aLinkOpensItsScreenOnceTheEarlierOneIsGone() throws Exception {
        // An earlier WIGActivity is created and fully destroyed before the link arrives; the
        // assertion is that the new screen does not finish itself.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/a.html\"}").controller.pause().stop().destroy();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("allatra://lesson")).putExtra("PlayURL", "http://127.0.0.1:9/b.html");
        assertFalse(Robolectric.buildActivity(WIGActivity.class, link).setup().get().isFinishing());
    }

    @Test
    public void theOlderBridgesAnswerThePage() throws Exception {
        AppDriver driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/a.html\"}");
        // Scripts already queued are discarded, so nextScript returns the answer to the call
        // below.
        driver.skipScripts();
        driver.callPage("libUIBridge", "getScreenConfig", "{\"resultCallback\":\"s1\"}");
        String config = driver.nextScript();
        // The answer is a script that passes a JSON array holding the screen's "width" to the
        // page's callback s1.
        assertTrue(config, config.startsWith("NativeBridge.resultForCallback(s1,[{") && config.contains("\"width\":"));

        java.io.File sound = java.io.File.createTempFile("word", ".wav");
        // A 44-byte WAV header and 1600 zero bytes of data: 800 samples of 16-bit mono at 8000 Hz,
        // which is 0.1 s. The RIFF size is 36 + 1600, and the byte rate is 16000, which is 8000 ×
        // 2.
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 1600).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 1600).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(1600);
        java.nio.file.Files.write(sound.toPath(), wav.array());
        driver.callPage("qasarBridge", "playStart", sound.toURI().toString());
        assertEquals("playAudioCommand.playingInstance.stop();", driver.nextScript());
    }

    @Test
    public void thePageShowsANativeScreenAndHearsItsViews() throws Exception {
        AppDriver driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/a.html\"}");
        driver.skipScripts();
        driver.callPage("libUIBridge", "executeCommands", "{\"resultCallback\":\"ui2\",\"commands\":[{\"type\":\"showScreen\",\"screenId\":\"s1\","
                + "\"leaveTransition\":\"none\",\"screenData\":[{\"type\":\"editText\",\"id\":\"e1\",\"source\":{\"text\":\"Words today: 3\"}},"
                + "{\"type\":\"button\",\"id\":\"ok\",\"onClick\":\"onOk\"}]},{\"type\":\"getCurrentText\",\"editTextId\":\"e1\"}]}");
        // getCurrentText runs after showScreen in the same batch and reads back the text given in
        // the edit field's source.
        assertEquals("NativeBridge.resultForCallback(ui2,[{\"text\":\"Words today: 3\"}])", driver.nextScript());
        ((com.allatra.ui.screenmanager.ScreenManager) driver.controller.get()).getScreen(null).getRegistry().get("ok").performClick();
        // Clicking the view registered under "ok" answers the page through the callback name given
        // in its onClick.
        assertTrue(driver.nextScript().startsWith("NativeBridge.resultForCallback(onOk,"));
    }

    @Test
    public void aPageRunsAnotherPageInANewScreen() throws Exception {
        AppDriver driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/a.html\"}");
        // The page asks for b.html in a new screen; the activity started for result is checked
        // after the looper has run.
        driver.callPage("javaBridge", "runURL", "{\"PlayURL\":\"http://127.0.0.1:9/b.html\",\"focusable\":false,\"forceLandscape\":true,\"destroyCallback\":7}");
        driver.idle();
        Intent next = shadowOf(driver.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(WIGActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WIGActivity> screen = Robolectric.buildActivity(WIGActivity.class, next).setup();
        // An absolute PlayURL is loaded exactly as given, without the "?v=" query seen in the
        // first test.
        assertEquals("http://127.0.0.1:9/b.html", shadowOf((WebView) screen.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theStartUpScreenOpensTheHomePage() throws Exception {
        // The start-up screen gets no extras and still starts WIGActivity with the bundled home
        // page as its LocalURL.
        AppDriver driver = AppDriver.declared("com.allatra.StartUpActivity", null);
        Intent home = shadowOf(driver.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(WIGActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("file:///android_asset/cloudapp/plugins/qtw2.0/index.html", home.getStringExtra("LocalURL"));
    }
}
