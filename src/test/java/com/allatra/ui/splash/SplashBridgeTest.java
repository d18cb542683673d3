/*
 * Drives the launcher splash through the script's calls. Progress must move, an error text must
 * show, and ending must hide the bar and the splash title. Calls go through callAsync, and the
 * test idles until each change appears.
 */
package com.allatra.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.activity.R;
import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashBridgeTest {

    @Test
    public void theScriptMovesTheSplashProgressShowsErrorsAndEndsIt() {
        AppDriver driver = AppDriver.launcher();
        ProgressBar progress = driver.activity().findViewById(R.id.progress);
        TextView noConnection = driver.activity().findViewById(R.id.no_connection_view);
        // The splash shows its title text until it ends.
        assertTrue(driver.viewTree().contains("\"AllatraTalk\""));

        driver.callAsync("setProgress", List.of(50));
        // The launcher splash leaves 90 of 100 to the engine; the script's half of the rest is 5.
        assertTrue(driver.idleUntil(() -> progress.getProgress() == 95));

        // The error message becomes the text of the no-connection view, which turns visible.
        driver.callAsync("showProgressError", List.of("No network"));
        assertTrue(driver.idleUntil(() -> noConnection.getVisibility() == View.VISIBLE));
        assertEquals("No network", noConnection.getText().toString());

        // The cast picks the list overload for a null argument.
        driver.callAsync("endProgress", (List<?>) null);
        assertTrue(driver.idleUntil(() -> progress.getVisibility() == View.GONE));
        // Ending also takes the splash title out of the view tree.
        assertFalse(driver.viewTree().contains("\"AllatraTalk\""));
        driver.close();
    }
}
