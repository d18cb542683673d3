/*
 * Passes a view's long click on to registered listeners through a Bounce. It reports the event as
 * consumed whenever at least one listener is registered.
 */
package com.allatra.commons.utils.listenerproxy;

import android.view.View;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.BounceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * OnLongClickListener proxy
 */
public class OnLongClickProxy implements View.OnLongClickListener {

    private final List<View.OnLongClickListener> listeners = new ArrayList<>();
    private final Bounce bounce;

    public OnLongClickProxy() {
        bounce = new BounceImpl();
    }

    public OnLongClickProxy(Bounce bounce) {
        this.bounce = bounce;
    }

    @Override
    public boolean onLongClick(final View v) {
        // Returning false when there are no listeners lets the framework treat the long press as
        // unhandled.
        if (listeners.isEmpty()) {
            return false;
        }

        bounce.call(() -> notifyListeners(v));
        // True is returned whatever the Bounce then does, and the listeners' own return values are
        // ignored.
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
