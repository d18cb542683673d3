/*
 * Contract with one method, which takes a view and normalizes its layout params.
 */
package com.allatra.ui.views.recycler;

import android.view.View;

public interface RotatingAdapter {

    void normalizeLayoutParams(View view);

}
