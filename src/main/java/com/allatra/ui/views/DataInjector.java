/*
 * Single-method contract that is handed both a ViewGroup and a View.
 */
package com.allatra.ui.views;

import android.view.View;
import android.view.ViewGroup;

public interface DataInjector {
    void injectData(ViewGroup group, View view);
}
