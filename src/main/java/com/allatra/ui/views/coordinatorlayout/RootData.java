/*
 * View data for the root view, which uses the constant id root.
 */
package com.allatra.ui.views.coordinatorlayout;

import com.allatra.ui.views.view.ViewData;

public class RootData extends ViewData {

    public static final String rootId = "root";

}
