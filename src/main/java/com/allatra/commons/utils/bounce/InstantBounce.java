/*
 * Posts actions to a Handler on the constructing thread's Looper. A new call replaces any pending
 * one, and the action runs no sooner than the delay after the last run finished, or at once if the
 * window has passed.
 */
package com.allatra.commons.utils.bounce;

import android.os.Handler;

public class InstantBounce implements Bounce {
    private final Handler bounceHandler = new Handler();
    private Runnable lastRunnable;
    private long lastCallTimeStamp = 0;
    public static final long BOUNCE_DELAY = 350;

    @Override
    public void call(Runnable runnable) {
        call(runnable, BOUNCE_DELAY);
    }

    @Override
    public void call(Runnable runnable, long bounceDelay) {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastRunnable != null) {
            bounceHandler.removeCallbacks(lastRunnable);
            lastRunnable = null;
        }
        // With 350 ms and 100 ms elapsed, the action waits 250 ms; a negative result becomes 0, so
        // it runs on the next loop pass.
        long delay = bounceDelay - (currentTimeMillis - lastCallTimeStamp);
        if (delay <= 0) delay = 0;
        lastRunnable = () -> {
            runnable.run();
            // Stamping after the run makes the window start when the action ends.
            lastCallTimeStamp = System.currentTimeMillis();
            lastRunnable = null;
        };
        bounceHandler.postDelayed(lastRunnable, delay);
    }
}
