/*
 * Holds the scroll listeners for a scroll view. It pairs start and end notifications through an
 * isScrolling flag, and routes position-changed calls through a Bounce. Start and end listeners
 * live in lists and run in the order they were added.
 */
package com.allatra.ui.views.scroll;

import com.allatra.commons.utils.CallbackUtils;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.LastBounce;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class ScrollEventHelper {

    private boolean isScrolling = false;

    private List<Action0> scrollStartListeners = new ArrayList<>();
    private List<Action0> scrollEndListeners = new ArrayList<>();
    /**
     * Never null: setting a null listener falls back to the empty callback, so
     * notifyPositionChanged needs no null check.
     */
    private Action0 positionChanged = CallbackUtils.EMPTY_CALLBACK;
    private Bounce bounce = new LastBounce();

    public void setPositionChangedListener(Action0 positionChanged) {
        this.positionChanged = positionChanged;
        if (positionChanged == null) {
            this.positionChanged = CallbackUtils.EMPTY_CALLBACK;
        }
    }

    public void notifyPositionChanged() {
        // The listener is called through the Bounce, not directly.
        bounce.call(positionChanged::call);
    }

    public void addOnScrollStartListener(Action0 listener) {
        // Duplicates are allowed and each one runs; remove drops only the first matching entry.
        scrollStartListeners.add(listener);
    }

    public void removeOnScrollStartListener(Action0 listener) {
        scrollStartListeners.remove(listener);
    }

    public void clearScrollStartListeners() {
        scrollStartListeners.clear();
    }

    public void addOnScrollEndListener(Action0 listener) {
        scrollEndListeners.add(listener);
    }

    public void removeOnScrollEndListener(Action0 listener) {
        scrollEndListeners.remove(listener);
    }

    public void clearScrollEndListeners() {
        scrollEndListeners.clear();
    }

    public void notifyScrollStart() {
        // Start listeners run on every call, even while a scroll is already in progress.
        isScrolling = true;

        // Changing either list from inside a listener during this loop throws
        // ConcurrentModificationException.
        for (Action0 listener : scrollStartListeners) {
            listener.call();
        }
    }

    public void notifyScrollEnd() {
        // End listeners run only once after a start; further end calls do nothing until
        // notifyScrollStart runs again.
        if (!isScrolling) {
            return;
        }
        isScrolling = false;

        for (Action0 listener : scrollEndListeners) {
            listener.call();
        }
    }
}
