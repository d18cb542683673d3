/*
 * Checks the permissions bridge from the launcher activity: requestPermissions asks for each named
 * permission one at a time and stops at the first denial. Camera is granted and Microphone denied,
 * so the answer maps Camera to true and both Microphone and Location to false, and no request is
 * ever made for Location. requestPermissionStatus then tells a permission that was refused (false)
 * apart from one never asked for (null).
 */
package com.allatra.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.allatra.activity.AllatraActivity;
import com.allatra.driver.AppDriver;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermissionsBridgeTest {

    @Test
    public void asksOneAtATimeAndStopsAtTheFirstDenial() {
        AppDriver driver = AppDriver.launcher();
        AllatraActivity activity = driver.activity();
        // The answer comes only after every request is settled, so it is started asynchronously
        // and awaited at the end.
        AppDriver.Answer answer = driver.callAsync("requestPermissions", "{\"permissions\":[\"Camera\",\"Microphone\",\"Location\"]}");

        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        answerPermissionRequest(activity, camera, PackageManager.PERMISSION_GRANTED);
        // Idled so the bridge, having had Camera's result, makes its next request before it is
        // read.
        driver.idle();
        ShadowActivity.PermissionsRequest microphone = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, microphone.requestedPermissions[0]);
        answerPermissionRequest(activity, microphone, PackageManager.PERMISSION_DENIED);

        // The answer is a JSON array whose one element is itself a JSON object as a string, so it
        // is decoded twice.
        String[] statuses = new Gson().fromJson(answer.await(), String[].class);
        assertEquals(Map.of("Camera", true, "Microphone", false, "Location", false), new Gson().fromJson(statuses[0], Map.class));
        // The last request is still the microphone's, proving Location was never asked for after
        // the denial.
        assertEquals(microphone, shadowOf(activity).getLastRequestedPermission());

        assertEquals("[\"{\\\"result\\\":false,\\\"code\\\":0,\\\"errMessage\\\":null}\"]",
                driver.call("requestPermissionStatus", "{\"permission\":\"Microphone\"}"));
        assertEquals("[\"{\\\"result\\\":null,\\\"code\\\":0,\\\"errMessage\\\":null}\"]",
                driver.call("requestPermissionStatus", "{\"permission\":\"Location\"}"));
        driver.close();
    }

    /** Answers the system's permission screen, which the activity started for result. */
    private static void answerPermissionRequest(AllatraActivity activity, ShadowActivity.PermissionsRequest request, int result) {
        // The system's permission screen is the activity the request started for result; taking it
        // here also removes it from the shadow's queue.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result code is OK for grants and denials alike; the outcome travels in the parallel
        // arrays of names and results, one result per name.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }
}
