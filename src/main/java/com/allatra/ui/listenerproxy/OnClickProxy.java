/*
 * Fans a single Android click out to any number of registered click listeners, so several handlers
 * can share a view that holds only one listener. Each click first goes through a Bounce, which
 * decides whether and when the listeners run.
 */
package com.allatra.ui.listenerproxy;

import android.view.View;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.BounceImpl;

import java.util.ArrayList;
import java.util.List;

public class OnClickProxy implements View.OnClickListener {

    private final List<View.OnClickListener> listeners;
    private final Bounce bounce;

    /**
     * Without an argument, the proxy uses a BounceImpl.
     */
    public OnClickProxy() {
        listeners = new ArrayList<>();
        bounce = new BounceImpl();
    }

    public OnClickProxy(Bounce bounce) {
        listeners = new ArrayList<>();
        this.bounce = bounce;
    }

    @Override
    public void onClick(View v) {
        bounce.call(() -> notifyListeners(v));
    }

    public void addListener(View.OnClickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(View.OnClickListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    private void notifyListeners(View v) {
        // Listeners run in the order they were added. They must not add or remove listeners during
        // this loop, because the ArrayList iterator would then throw
        // ConcurrentModificationException.
        for (View.OnClickListener listener : listeners) {
            listener.onClick(v);
        }
    }
}
