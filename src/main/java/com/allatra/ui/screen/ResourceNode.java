/*
 * Bundles the resources of one screen: an actions manager, text and image providers created once
 * with the node, and the status bar settings.
 */
package com.allatra.ui.screen;

import androidx.core.content.ContextCompat;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.ui.R;
import com.allatra.ui.dto.bridge.StatusBarDTO;
import com.allatra.ui.resproviders.ImageResourceProvider;
import com.allatra.ui.resproviders.TextResourceProvider;
import com.allatra.ui.views.view.Shade;

public class ResourceNode {

    public final ActionsManager actionsManager = new ActionsManager();
    public final TextResourceProvider textProvider = new TextResourceProvider();
    public final ImageResourceProvider imageProvider = new ImageResourceProvider();
    /**
     * Unlike the three managers, this field is not final and can be replaced.
     */
    public StatusBarDTO statusBarPojo;

    /**
     * The status bar color and lightness come from the statusBarColor and isStatusBarLight app
     * resources through the global app context, so no view or activity is needed.
     */
    public ResourceNode() {
        statusBarPojo = new StatusBarDTO();
        statusBarPojo.color = new Shade(ContextCompat.getColor(CommonsCoreKt.getAppContext(), R.color.statusBarColor));
        statusBarPojo.isLight = CommonsCoreKt.getAppContext().getResources().getBoolean(R.bool.isStatusBarLight);
    }
}
