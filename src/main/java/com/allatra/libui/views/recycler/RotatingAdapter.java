/*
 * Implemented by adapters that RotatingRecyclerView asks to adjust each child's params before
 * every measure.
 */
package com.allatra.libui.views.recycler;

import android.view.View;

public interface RotatingAdapter {
    void normalizeLayoutParams(View root);
}
