/*
 * Contract for objects that apply themselves as the background of a given view.
 */
package com.allatra.ui.views.background;

import android.view.View;

public interface Background {
    void injectBackground(View target);
}
