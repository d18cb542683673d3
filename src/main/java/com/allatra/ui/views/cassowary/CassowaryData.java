/*
 * Adds no behaviour of its own: injectData only delegates to ViewData.
 */
package com.allatra.ui.views.cassowary;

import android.view.View;
import android.view.ViewGroup;

import com.allatra.ui.views.view.ViewData;

public class CassowaryData extends ViewData {

    @Override
    public void injectData(ViewGroup root, View view) {
        super.injectData(root, view);
    }
}
