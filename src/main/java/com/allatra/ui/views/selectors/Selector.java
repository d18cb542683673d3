/*
 * Registration contract for selection listeners, letting callers add, remove or drop them all.
 */
package com.allatra.ui.views.selectors;

public interface Selector {
    void addSelectionListener(OnSelectionChangedListener listener);

    void removeSelectionListener(OnSelectionChangedListener listener);

    void clearListeners();
}
