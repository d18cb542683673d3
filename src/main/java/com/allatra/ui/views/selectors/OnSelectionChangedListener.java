/*
 * Callback receiving the index and string value of a new selection.
 */
package com.allatra.ui.views.selectors;

public interface OnSelectionChangedListener {
    void onSelectionChanged(int startIndex, String startValue);
}
