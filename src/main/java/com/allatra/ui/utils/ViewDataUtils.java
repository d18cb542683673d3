/*
 * Walks a ViewData tree depth-first, visiting each parent before its children. It appends to the
 * caller's list the id of each node that has an id and at least one event entry, and does not
 * clear the list first.
 */
package com.allatra.ui.utils;

import com.allatra.ui.views.view.ViewData;

import java.util.List;

public class ViewDataUtils {
    public static void findViewsWithCallbacks(ViewData view, List<String> resultViewIds) {
        if (!view.eventMap.isEmpty() && view.id != null) {
            resultViewIds.add(view.id);
        }
        for (ViewData child : view.childViews) {
            findViewsWithCallbacks(child, resultViewIds);
        }
    }
}
