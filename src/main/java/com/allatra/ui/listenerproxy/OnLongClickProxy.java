/*
 * Fans a single long click out to registered listeners through a Bounce. It reports the long click
 * as consumed only when at least one listener is registered.
 */
package com.allatra.ui.listenerproxy;

import android.view.View;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.BounceImpl;

import java.util.ArrayList;
import java.util.List;

public class OnLongClickProxy implements View.OnLongClickListener {

    private final List<View.OnLongClickListener> listeners;
    private final Bounce bounce;

    public OnLongClickProxy() {
        listeners = new ArrayList<>();
        bounce = new BounceImpl();
    }

    public OnLongClickProxy(Bounce bounce) {
        listeners = new ArrayList<>();
        this.bounce = bounce;
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listeners, returning false tells Android the long click was not consumed, so the
        // view's default handling goes on.
        if (listeners.isEmpty()) {
            return false;
        }
        bounce.call(() -> notifyListeners(v));
        // True is returned as soon as the call is handed to the Bounce, whatever the Bounce does
        // with it.
        return true;
    }

    public void addListener(View.OnLongClickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(View.OnLongClickListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    private void notifyListeners(View v) {
        for (View.OnLongClickListener listener : listeners) {
            listener.onLongClick(v);
        }
    }
}
