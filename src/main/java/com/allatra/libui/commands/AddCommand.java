/*
 * Builds a new view from its ViewData under a parent view taken from the screen registry, then
 * calls the listener. As a reaction, it resolves the screen from the event view and calls the JS
 * result callback with no arguments once the build ends.
 */
package com.allatra.libui.commands;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

public class AddCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("parentId")
    public String parentId;

    @SerializedName("data")
    public ViewData viewData;

    @Override
    public void perform(Screen screen, Action0 listener) {
        View parentView = screen.getRegistry().get(parentId);
        // An empty or null parentId selects the view registered as root. Any other id must name a
        // ViewGroup or be absent, because the cast throws for other view types.
        HierarchyBuilder.buildView((ViewGroup) (TextUtils.isEmpty(parentId) ?
                        screen.getRegistry().get("root") : parentView),
                viewData,
                screen,
                screen.getRegistry()
        );
        listener.call();
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // Only the event view is used here, to find its screen; the event type and params are not
        // read.
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
