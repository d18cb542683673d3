/*
 * Debounces: each call cancels the pending action and schedules the new one, so only the last call
 * in a burst runs, a full delay after that call.
 */
package com.allatra.commons.utils.bounce;

import android.os.Handler;

public class LastBounce implements Bounce {
    private final Handler bounceHandler = new Handler();
    private Runnable lastRunnable;
    public static final long BOUNCE_DELAY = 350;

    @Override
    public void call(Runnable runnable) {
        call(runnable, BOUNCE_DELAY);
    }

    @Override
    public void call(Runnable runnable, long bounceDelay) {
        if (lastRunnable != null) {
            bounceHandler.removeCallbacks(lastRunnable);
            lastRunnable = null;
        }
        lastRunnable = () -> {
            runnable.run();
            // Clearing this after the run means the next call has nothing to cancel.
            lastRunnable = null;
        };
        bounceHandler.postDelayed(lastRunnable, bounceDelay);
    }
}
