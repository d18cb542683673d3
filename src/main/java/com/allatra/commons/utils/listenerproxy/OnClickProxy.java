/*
 * Passes one view click on to any number of registered click listeners, in the order they were
 * added. The hand-off goes through a Bounce, so that object decides whether and when the listeners
 * run.
 */
package com.allatra.commons.utils.listenerproxy;

import android.view.View;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.BounceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * OnClickListener proxy
 */
public class OnClickProxy implements View.OnClickListener {

    private final List<View.OnClickListener> listeners = new ArrayList<>();
    private final Bounce bounce;

    public OnClickProxy() {
        bounce = new BounceImpl();
    }

    public OnClickProxy(Bounce bounce) {
        this.bounce = bounce;
    }

    @Override
    public void onClick(final View v) {
        // The listener list is read when the Bounce runs this callback, not when the click
        // arrives.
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
        for (View.OnClickListener listener : listeners) {
            listener.onClick(v);
        }
    }
}
