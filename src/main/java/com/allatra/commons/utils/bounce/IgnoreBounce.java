/*
 * Drops calls that arrive too soon after the last run; actions run synchronously, and the window
 * defaults to 500 ms.
 */
package com.allatra.commons.utils.bounce;

public class IgnoreBounce implements Bounce {
    private long lastCallTimeStamp = 0;
    private final long bounceDelay;

    public IgnoreBounce() {
        this.bounceDelay = 500L;
    }

    public IgnoreBounce(long bounceDelay) {
        this.bounceDelay = bounceDelay;
    }

    @Override
    public void call(Runnable runnable) {
        call(runnable, bounceDelay);
    }

    @Override
    public void call(Runnable runnable, long bounceDelay) {
        // The window counts from when the last run finished, and the zero start lets the first
        // call through: with 500 ms and a finish at 1000, a call at 1400 is dropped.
        if (System.currentTimeMillis() - lastCallTimeStamp < bounceDelay) return;
        runnable.run();
        lastCallTimeStamp = System.currentTimeMillis();
    }
}
