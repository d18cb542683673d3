/*
 * Walks a ViewData tree depth-first in pre-order and appends to the caller's list the id of each
 * view whose event map is not empty.
 */
package com.allatra.libui.utils;

import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class ViewDataUtils {
    public static void findViewsWithCallbacks(ViewData data, List<String> layersWithCallback) {
        // A view without an id is skipped, but its children are still visited.
        if (!data.eventMap.isEmpty() && data.id != null) {
            layersWithCallback.add(data.id);
        }

        for (ViewData child : data.childViews) {
            findViewsWithCallbacks(child, layersWithCallback);
        }
    }
}
