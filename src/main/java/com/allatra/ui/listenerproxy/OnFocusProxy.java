/*
 * Forwards each focus change of a view to every registered focus listener, in the order they were
 * added. Unlike the click proxies, it uses no Bounce filtering.
 */
package com.allatra.ui.listenerproxy;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnFocusProxy implements View.OnFocusChangeListener {

    private final List<View.OnFocusChangeListener> listeners;

    public OnFocusProxy() {
        // Iteration over a CopyOnWriteArrayList works on a snapshot, so a listener may add or
        // remove listeners during a notification without an exception. Such a change applies from
        // the next focus change.
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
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
