/*
 * Builds a view tree from a ViewData tree on the main thread, depth first. ViewFactory creates
 * each node. The node is registered by id in the shared ViewRegistry, tagged with the registry and
 * screen, attached to its parent and given its data. Its children are then built the same way and
 * are always attached to it.
 */
package com.allatra.libui.uibuilder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.views.view.ViewData;

public class HierarchyBuilder {

    public static View buildView(final Context context,
                                 final ViewData childData,
                                 final Screen screen) {
        // The top view is built without a parent and left unattached, and it uses the screen's own
        // registry.
        return buildView(context, null, false, childData, screen, screen.getRegistry());
    }

    public static View buildView(final ViewGroup root,
                                 final ViewData childData,
                                 final Screen screen,
                                 final ViewRegistry registry) {
        return buildView(root.getContext(), root, true, childData, screen, registry);
    }

    public static View buildView(final Context context,
                                 final ViewGroup root,
                                 final boolean attachOnBuild,
                                 final ViewData childData,
                                 final Screen screen,
                                 final ViewRegistry registry) {

        Assertions.assertMainThread();

        View v = ViewFactory.create(context, childData);
        // Nodes with a null or empty id stay out of the registry and get no id tag.
        if (!TextUtils.isEmpty(childData.id)) {
            registry.put(childData.id, v);
            v.setTag(R.integer.view_id, childData.id);
        }
        v.setTag(R.integer.registry, registry);
        v.setTag(R.integer.screen, screen);

        if (root != null && attachOnBuild) {
            root.addView(v);
        }
        // Receives the parent even when the view was not attached to it.
        childData.injectData(root, v);

        for (ViewData data : childData.childViews) {
            // Children go through the attaching overload, so a node with children must create a
            // ViewGroup or this cast fails.
            buildView((ViewGroup) v, data, screen, registry);
        }
        return v;
    }
}
