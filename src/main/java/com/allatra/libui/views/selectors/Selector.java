package com.allatra.libui.views.selectors;

/**
 * Selectors views can consider for update UI when updates applied on these views
 * There must be implements by views with similar behavior for set/update value on it.
 */
public interface Selector {

    /**
     * Adding one listener twice means SelectorHelper notifies it twice.
     */
    void addSelectionListener(OnSelectionChangedListener listener);

    void removeSelectionListener(OnSelectionChangedListener listener);

    void clearListeners();

}
