/*
 * Stores a duration as whole milliseconds, built either from milliseconds or from fractional
 * seconds.
 */
package com.allatra.libui.utils;

public class TimeUnit {
    private final long unit;

    /**
     * An int argument such as new TimeUnit(5) resolves to this overload and means 5 ms.
     */
    public TimeUnit(long millis) {
        unit = millis;
    }


    public TimeUnit(float seconds) {
        // The cast truncates, so 0.0015f seconds becomes 1 ms.
        unit = (long) (seconds * 1000);
    }

    public long getMillis() {
        return unit;
    }

    public float getSeconds() {
        return unit / 1000.0f;
    }
}
