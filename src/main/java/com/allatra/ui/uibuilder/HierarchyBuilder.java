/*
 * Turns a ViewData tree into real views on the main thread, recursing depth-first so that each
 * child is created, registered, added to its parent and given its data before its own children are
 * built. Every view is tagged with the shared registry and screen, and a view with a non-empty id
 * is also stored in the registry under that id.
 */
package com.allatra.ui.uibuilder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.view.ViewData;

public class HierarchyBuilder {

    public static View buildView(Context context, ViewData data, Screen screen) {
        // Builds a detached top-level view with no root, so nothing is added anywhere, and uses
        // the screen's own registry.
        return buildView(context, null, false, data, screen, screen.getRegistry());
    }

    public static View buildView(ViewGroup root, ViewData data, Screen screen, ViewRegistry registry) {
        return buildView(root.getContext(), root, true, data, screen, registry);
    }

    public static View buildView(Context context, ViewGroup root, boolean needsTheAdd, ViewData data, Screen screen, ViewRegistry registry) {
        Assertions.assertMainThread();
        View view = ViewFactory.INSTANCE.create(context, data);
        if (!TextUtils.isEmpty(data.id)) {
            registry.put(data.id, view);
            view.setTag(R.integer.view_id, data.id);
        }
        view.setTag(R.integer.registry, registry);
        view.setTag(R.integer.screen, screen);
        // Children always reach this point with needsTheAdd true, through the four-argument
        // overload.
        if (root != null && needsTheAdd) {
            root.addView(view);
        }
        // Runs after the add, so the view already sits in root; for a top-level view from the
        // first overload, root is null here.
        data.injectData(root, view);
        for (ViewData childView : data.childViews) {
            // The cast requires any ViewData with children to produce a ViewGroup; otherwise it
            // throws ClassCastException.
            buildView((ViewGroup) view, childView, screen, registry);
        }
        return view;
    }
}
