/*
 * Bundles the per-screen services: an action manager, text and image resource providers, and
 * status bar settings. The constructor reads the default status bar color and light flag from app
 * resources through the global context, so that context must exist before a node is created.
 */
package com.allatra.libui.screen;

import android.support.v4.content.ContextCompat;

import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.R;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.libui.resproviders.ImageResourceProvider;
import com.allatra.libui.resproviders.TextResourceProvider;
import com.allatra.libui.views.view.Shade;

public class ResourceNode {
    public final ActionsManager actionsManager = new ActionsManager();
    public final TextResourceProvider textProvider = new TextResourceProvider();
    public final ImageResourceProvider imageProvider = new ImageResourceProvider();
    /**
     * Unlike the final fields above, this can be replaced after construction, which overrides the
     * resource defaults.
     */
    public StatusBarPojo statusBarPojo = new StatusBarPojo();

    public ResourceNode() {
        statusBarPojo.color = new Shade(
                ContextCompat.getColor(LibCommonsCore.getGlobalContext(), R.color.statusBarColor)
        );
        statusBarPojo.isLight = LibCommonsCore.getGlobalContext().getResources().getBoolean(R.bool.isStatusBarLight);
    }

}
