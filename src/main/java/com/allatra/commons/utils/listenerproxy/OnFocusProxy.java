/*
 * Passes each focus change of a view on to every registered focus listener, synchronously and in
 * the order they were added.
 */
package com.allatra.commons.utils.listenerproxy;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * OnFocusChangeListener proxy
 */
public class OnFocusProxy implements View.OnFocusChangeListener {

    /**
     * Copy-on-write list: each dispatch iterates over a snapshot, so listeners added or removed
     * inside a callback do not change the dispatch in progress.
     */
    private final List<View.OnFocusChangeListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        notifyListeners(v, hasFocus);
    }

    public void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(View.OnFocusChangeListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    private void notifyListeners(View v, boolean hasFocus) {
        for (View.OnFocusChangeListener listener : listeners) {
            listener.onFocusChange(v, hasFocus);
        }
    }
}
