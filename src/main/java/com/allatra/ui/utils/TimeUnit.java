/*
 * Duration stored as whole milliseconds, built from either a long millisecond count or a float
 * number of seconds.
 */
package com.allatra.ui.utils;

public class TimeUnit {
    private final long unit;

    public TimeUnit(long ms) {
        this.unit = ms;
    }

    public TimeUnit(float s) {
        // Truncates toward zero: 1.5f gives 1500 ms, while the long 2 gives only 2 ms.
        this.unit = (long) (s * 1000);
    }

    public long getMillis() {
        return unit;
    }

    public float getSeconds() {
        return (float) unit / 1000;
    }
}
