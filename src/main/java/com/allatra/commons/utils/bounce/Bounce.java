/*
 * Rate-limits repeated actions; the optional delay is in milliseconds.
 */
package com.allatra.commons.utils.bounce;

public interface Bounce {

    void call(Runnable runnable);

    void call(Runnable runnable, long bounceDelay);
}
