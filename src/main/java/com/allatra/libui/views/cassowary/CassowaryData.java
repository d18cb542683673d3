/*
 * View data with no cassowary-specific behaviour: injectData only delegates to ViewData's
 * implementation.
 */
package com.allatra.libui.views.cassowary;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.views.view.ViewData;

public class CassowaryData extends ViewData {

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);
    }
}
