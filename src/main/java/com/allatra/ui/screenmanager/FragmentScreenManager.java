/*
 * Joins ScreenManager and Fragmented into one host type. FragmentScreenManagerHelper takes this
 * type and gets its fragmented activity helper from it.
 */
package com.allatra.ui.screenmanager;

import com.allatra.lifecycle.Fragmented;

public interface FragmentScreenManager extends ScreenManager, Fragmented {
}
