/*
 * Keeps an ordered list of selection listeners and fans each selection change out to them, so a
 * view can implement Selector by delegating to one instance of this class.
 */
package com.allatra.libui.views.selectors;

import java.util.ArrayList;
import java.util.List;

public class SelectorHelper implements Selector {

    private List<OnSelectionChangedListener> listeners = new ArrayList<>();

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Calls listeners in the order they were added; a listener added twice is called twice, and
     * remove only drops one of its entries.
     */
    public void notifyListeners(int position, String text) {
        for (OnSelectionChangedListener listener : listeners) {
            listener.onSelectionChanged(position, text);
        }
    }

}
