/*
 * Robolectric tests that each launch and close their own driver. They call device bridges by
 * method name with JSON arguments, then check the JSON text answered or the intents and alarms
 * left in the shadowed system. Most answers are a JSON array of JSON-encoded strings, which is why
 * expected values are escaped twice.
 */
package com.allatra.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-side bridges a script calls: alarms, device facts, notifications, social, media, bundles. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    @Test
    public void schedulesListsAndRemovesAlarms() {
        AppDriver driver = AppDriver.launcher();
        // A dated alarm with id 7. Removing by that id leaves getAllAlarms answering an empty
        // object.
        assertEquals("[]", driver.call("createAlarm",
                "{\"id\":7,\"enabled\":1,\"title\":\"Lesson\",\"text\":\"Time to learn\",\"year\":2030,\"month\":1,\"day\":2,\"hour\":9,\"minute\":30}"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        assertTrue(driver.call("getAllAlarms", "{}").contains("\\\"title\\\":\\\"Lesson\\\""));
        assertEquals("[]", driver.call("removeAlarm", "{\"id\":7}"));
        assertEquals("[\"{}\"]", driver.call("getAllAlarms", "{}"));
        driver.close();
    }

    @Test
    public void answersDeviceFactsAndOpensTheBrowser() {
        AppDriver driver = AppDriver.launcher();
        String info = driver.call("getDeviceInfo", "{}");
        assertTrue(info, info.contains("\\\"OS\\\":\\\"android\\\"") && info.contains("\\\"bundleId\\\":\\\"com.allatra.qoocotalk1001\\\""));
        // The GUID must be 36 characters of lowercase hex digits and dashes, inside an escaped
        // string inside an array.
        assertTrue(driver.call("getGUID", "{}").matches("\\[\"\\\\\"[0-9a-f-]{36}\\\\\"\"]"));
        // launchBrowser answers code 0 and starts an ACTION_VIEW intent whose data is the given
        // URI.
        assertEquals("[\"{\\\"code\\\":0}\"]", driver.call("launchBrowser", "{\"uri\":\"https://example.org/words\"}"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/words", browser.getDataString());
        driver.close();
    }

    @Test
    public void answersNotificationSocialImageAndMediaQuestions() {
        AppDriver driver = AppDriver.launcher();
        // Notifications count as enabled on the test device.
        assertEquals("[\"{\\\"result\\\":true,\\\"code\\\":0}\"]", driver.call("areNotificationsEnabled", "{}"));
        // Baidu push is the push provider, not bound to a push server here.
        assertTrue(driver.call("getDeviceId", "{}").contains("\\\"pushProvider\\\":\\\"Baidu\\\",\\\"pushDeviceID\\\":\\\"\\\""));
        // Facebook registers with its placeholder app id.
        assertEquals("[\"{\\\"canLogin\\\":true,\\\"code\\\":0}\"]", driver.call("canLogin", "{\"service\":\"facebook\"}"));
        // The device here has no camera.
        assertEquals("[\"false\"]", driver.call("isSourceTypeAvailable", "{\"sourceType\":\"Camera\"}"));
        // Each new player gets the next number whatever its type, so the audio player is 1 and the
        // video player is 2.
        assertEquals("1", driver.call("createPlayer", "{\"playerType\":\"AudioPlayer\"}"));
        assertEquals("2", driver.call("createPlayer", "{\"playerType\":\"VideoPlayer\"}"));
        driver.close();
    }

    @Test
    public void reportsNoInstalledBundlesAndAFailedInstallWithoutAStore() {
        AppDriver driver = AppDriver.launcher();
        // No bundle counts as installed. The installed list for two asked bundles is empty, and
        // installing answers code 1.
        assertEquals("false", driver.call("isBundleInstalled", "{\"bundle\":\"words\"}"));
        assertEquals("[\"{\\\"bundles\\\":[],\\\"code\\\":0}\"]", driver.call("getInstalledBundles", "{\"bundles\":[\"words\",\"phrases\"]}"));
        assertEquals("[\"{\\\"code\\\":1}\"]", driver.call("installBundles", "{\"bundles\":[\"words\"]}"));
        driver.close();
    }

    @Test
    public void findsNoProductsAndBuysNothingWithoutAStore() {
        AppDriver driver = AppDriver.launcher();
        // The product lookup answers an empty items list with a failure. The purchase answer
        // echoes order ID o1 with a failure.
        String info = driver.call("getProductInfo", "{\"venderId\":10,\"items\":[\"gold\"]}");
        assertTrue(info, info.contains("\\\"items\\\":[]") && info.contains("Fail"));
        String purchase = driver.call("purchase", "{\"venderId\":10,\"orderId\":\"o1\",\"itemId\":\"gold\",\"purchaseAmount\":1}");
        assertTrue(purchase, purchase.contains("o1") && purchase.contains("Fail"));
        driver.close();
    }

    @Test
    public void handsACachedApplicationToThePackageInstaller() throws Exception {
        AppDriver driver = AppDriver.launcher();
        String url = "https://downloads.example/words.apk";
        // Three bytes are written to the file the cache gives for the URL, so installApplication
        // finds a cached file for it.
        java.io.File cached = new java.io.File(com.allatra.filecache.CacheUtils.INSTANCE.openOrCreateFileInCache(url).getPath());
        java.nio.file.Files.write(cached.toPath(), new byte[]{1, 2, 3});
        assertEquals("[]", driver.call("installApplication", "{\"url\":\"" + url + "\"}"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent has the package-archive MIME type and a content URI, not a file
        // URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        driver.close();
    }

    @Test
    public void dumpsAndMailsTheLog() throws Exception {
        AppDriver driver = AppDriver.launcher();
        // The line is logged through android.util.Log, and dumpLog's output holds it in "I/tag:
        // message" form.
        android.util.Log.i("Lesson", "lesson three done");
        assertTrue(driver.call("dumpLog", "{}").contains("I/Lesson: lesson three done"));
        assertEquals("[]", driver.call("sendLogEmail", "{\"email\":\"dev@example.com\"}"));
        // The mail intent is read from EXTRA_INTENT. Its attachment is then read back through the
        // content resolver to show the logged line was written into it.
        Intent mail = shadowOf(driver.activity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("dev@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        android.net.Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream mailed = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(log)) {
            assertTrue(new String(mailed.readAllBytes(), "UTF-8").contains("lesson three done"));
        }
        driver.close();
    }
}
