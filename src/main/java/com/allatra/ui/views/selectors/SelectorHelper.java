/*
 * Keeps selection listeners in a list and, when notifyListeners runs, calls each one in the order
 * it was added.
 */
package com.allatra.ui.views.selectors;

import java.util.ArrayList;
import java.util.List;

public class SelectorHelper implements Selector {
    private List<OnSelectionChangedListener> listeners = new ArrayList<>();

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        // Duplicates are kept, so a listener added twice is called twice; remove drops one
        // occurrence.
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

    public void notifyListeners(int index, String state) {
        for (OnSelectionChangedListener listener : listeners) {
            listener.onSelectionChanged(index, state);
        }
    }
}
