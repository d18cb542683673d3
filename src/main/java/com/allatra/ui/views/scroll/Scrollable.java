/*
 * Exposes a scrollable view's event helper and a map describing its scroll position.
 */
package com.allatra.ui.views.scroll;

import java.util.Map;

public interface Scrollable {

    ScrollEventHelper getScrollEventHelper();

    Map<String, Object> getScrollStateMap();
}
