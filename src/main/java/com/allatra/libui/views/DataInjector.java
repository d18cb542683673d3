/*
 * Contract for objects that push their configured values onto an Android view, optionally using
 * its parent.
 */
package com.allatra.libui.views;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface DataInjector {

  void injectData(@Nullable ViewGroup parent, View view);
}
