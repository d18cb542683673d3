package com.allatra.commons.utils.bounce;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the newest call after its delay on the main thread; a call still waiting is cancelled by the
 * next one. Without a delay of its own a call waits the default delay.
 */
public class TimerBounce implements Bounce {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long defaultDelay;
    private Runnable pending;

    public TimerBounce(long defaultDelay) {
        this.defaultDelay = defaultDelay;
    }

    @Override
    public void call(Runnable runnable) {
        call(runnable, defaultDelay);
    }

    @Override
    public void call(Runnable runnable, long bounceDelay) {
        if (pending != null) handler.removeCallbacks(pending);
        pending = () -> {
            pending = null;
            runnable.run();
        };
        handler.postDelayed(pending, bounceDelay);
    }
}
