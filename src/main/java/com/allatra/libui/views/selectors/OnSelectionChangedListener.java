package com.allatra.libui.views.selectors;

/**
 * Listen for changes applied to any selection views
 * Could be edittext,spinner, slider and so on
 */

public interface OnSelectionChangedListener {

    /**
     * SliderView passes progress times 10000 as position and the value as text.
     */
    void onSelectionChanged(int position, String value);
}
