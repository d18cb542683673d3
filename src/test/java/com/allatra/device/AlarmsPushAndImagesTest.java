/*
 * Robolectric tests that use Android shadows in place of the system. The shadow alarm manager
 * fires an alarm, and the shadow notification manager shows the result. A direct call on the push
 * receiver delivers a push. Resolve entries plus delivered activity results act as camera and
 * gallery apps. Every image is an 80x60 JPEG made in memory by jpeg().
 */
package com.allatra.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.allatra.R;
import com.allatra.baidupush.BaiduPushMessageReceiver;
import com.allatra.driver.AppDriver;
import com.allatra.preferences.PreferenceCoreKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Alarms fired into notifications, pushes for a Dart listener under its user, the camera and clipping. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsPushAndImagesTest {

    @Test
    public void weeklyAlarmsKeepAllTheirDaysAndAFiredAlarmIsNotified() throws Exception {
        AppDriver driver = AppDriver.launcher();
        assertEquals("[]", driver.call("setUserId", "{}"));
        // Shared alarm fields, with zero date parts. Each call closes the object with its own id
        // and weekDays.
        String alarm = "{\"enabled\":1,\"title\":\"Words\",\"text\":\"Practise\",\"year\":0,\"month\":0,\"day\":0,\"hour\":9,\"minute\":0,";
        assertEquals("[]", driver.call("createAlarm", alarm + "\"id\":\"a\",\"weekDays\":[1,3,7]}"));
        assertEquals("[]", driver.call("createAlarm", alarm + "\"id\":\"b\",\"weekDays\":[1,2]}"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // One alarm is scheduled per weekday: three for "a" plus two for "b" gives five. So b's
        // day 1 does not replace a's day 1.
        assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());

        // Sending the next alarm's PendingIntent fires it. After idling, the first notification
        // carries the alarm's text.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        next.operation.send();
        driver.idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Practise", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
        driver.close();
    }

    @Test
    public void aPushReachesTheDartListenerAndIsKeptUnderTheUser() {
        AppDriver driver = AppDriver.launcher();
        // The user ID "42" is stored under the user-id key. The kept push list is looked up below
        // under a key prefixed with it.
        PreferenceCoreKt.getPrefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.userid_key), "42").commit();
        assertEquals("[]", driver.call("setOnNotificationArriveListener", "{\"callback\":\"onPush\"}"));
        // The receiver is called directly with a title, a description and custom JSON. The page
        // then gets an onNotificationArrive event that carries the title.
        new BaiduPushMessageReceiver().onNotificationArrived(RuntimeEnvironment.getApplication(), "New words", "Five", "{\"lesson\":\"3\"}");
        String event = driver.nextEvent();
        assertTrue(event, event.startsWith("{\"event\":\"onNotificationArrive\"") && event.contains("New words"));
        assertTrue(PreferenceCoreKt.getPrefs().contains("42_pushNotificationList"));
        // The listener is removed by the same callback name it was added with.
        assertEquals("[]", driver.call("removeNotificationArriveListener", "{\"callback\":\"onPush\"}"));
        driver.close();
    }

    /** FileProvider keeps its roots for the JVM, so its jobs share one test. */
    @Test
    public void aPictureIsTakenAPickedImageCompressedAndClippedTwiceAndTheDatabaseMailed() throws Exception {
        AppDriver driver = AppDriver.launcher();
        // The resolve entry gives the capture intent an app, so takePicture starts an activity for
        // its result.
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        AppDriver.Answer taken = driver.callAsync("takePicture", "{\"width\":20,\"height\":20}");
        Intent camera = shadowOf(driver.activity()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is located in the app's external pictures folder by the last segment of the
        // EXTRA_OUTPUT URI. It is filled with the JPEG that the camera app would have written.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg());
        }
        // Taken with the camera turned, as its EXIF tag says.
        android.media.ExifInterface exif = new android.media.ExifInterface(picture.getPath());
        // Orientation is rotated 90 degrees, so the 80x60 picture turned upright is 60x80. Fitting
        // that into 20x20 scales it by 20/80 = 0.25, giving 15x20.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Delivering RESULT_OK for the started intent lets the pending takePicture answer
        // complete.
        shadowOf(driver.activity()).receiveResult(camera, Activity.RESULT_OK, null);
        String photo = taken.await();
        assertTrue(photo.startsWith("[\"\\\"content://com.allatra.qoocotalk1001.provider/pictures/camera_"));
        Uri preview = Uri.parse(photo.substring(photo.lastIndexOf("content://"), photo.lastIndexOf("\\\"")));
        Bitmap shown = android.graphics.BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(preview));
        assertEquals("the 80x60 photo turned upright fits 20x20", 15 + "x" + 20, shown.getWidth() + "x" + shown.getHeight());

        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        installApp(gallery);
        Uri picked = Uri.parse("content://org.example.app.photos/7");
        // The picked URI belongs to another app, so its bytes are registered on the shadow content
        // resolver. Index 4 in the answer skips the bracket, the quote, the backslash and the
        // quote.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        AppDriver.Answer pick = driver.callAsync("pickImage", "{\"width\":100,\"height\":100}");
        shadowOf(driver.activity()).receiveResult(shadowOf(driver.activity()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        String answer = pick.await();
        String uri = answer.substring(4, answer.indexOf("\\\"", 4));

        String compressed = driver.call("compressImage", "{\"imageUri\":\"" + uri + "\",\"width\":40,\"height\":30}");
        // A successful compression must report a byte count other than zero.
        assertTrue(compressed, compressed.contains("\\\"bytes\\\":") && !compressed.contains("\\\"bytes\\\":0"));
        String clip = "{\"imageUri\":\"" + uri + "\",\"previewWidth\":10,\"previewHeight\":10,\"x\":0,\"y\":0,\"width\":40,\"height\":30}";
        String first = driver.call("clipImage", clip);
        assertTrue(first, first.contains("content://"));
        driver.idle(5);
        // After a short idle, clipping the same image again gives a different answer, so each clip
        // gets its own output.
        assertNotEquals(first, driver.call("clipImage", clip));

        assertEquals("[]", driver.call("sendDatabaseEmail", "{\"email\":\"support@example.org\"}"));
        // The started intent carries the mail intent in EXTRA_INTENT. Its attachment is a provider
        // URI under databases.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith("content://com.allatra.qoocotalk1001.provider/databases/"));
        driver.close();
    }

    /**
     * Adds a handler app for the intent to the shadow package manager, so resolving that intent
     * finds one activity.
     */
    private static void installApp(Intent handled) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.app";
        app.activityInfo.name = "org.example.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(handled, app);
    }

    /**
     * Compresses a new blank 80x60 ARGB bitmap to JPEG at quality 90 and returns its bytes.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
