package com.allatra.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsTheFlutterFragment() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<AllatraActivity> controller = Robolectric.buildActivity(AllatraActivity.class, launcher).setup();
        AllatraActivity activity = controller.get();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(activity.findViewById(R.id.root));
        assertTrue(activity.getSupportFragmentManager().getFragments().toString(),
                activity.getSupportFragmentManager().getFragments().size() > 0);
    }
}
