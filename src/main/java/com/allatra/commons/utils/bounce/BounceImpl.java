/*
 * Runs every action at once on the calling thread and ignores the delay.
 */
package com.allatra.commons.utils.bounce;

public class BounceImpl implements Bounce {

    @Override
    public void call(Runnable runnable) {
        call(runnable, 0);
    }

    @Override
    public void call(Runnable runnable, long bounceDelay) {
        runnable.run();
    }
}
