/*
 * Builds a view hierarchy from the deserialized ViewData and attaches it under a parent looked up
 * by id in the screen's view registry. As a reaction, it finds the screen from the event's view
 * and answers the engine through its callback once done.
 */
package com.allatra.ui.commands;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

public class AddCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("parentId")
    public String parentId;

    @SerializedName("data")
    public ViewData viewData;

    @Override
    public void perform(Screen screen, Action0 action) {
        // An empty parentId attaches the new view under the registry's "root" view.
        View parentView = screen.getRegistry().get(TextUtils.isEmpty(parentId) ? "root" : parentId);
        // The code treats a true result as the missing-parent case: it still runs the completion
        // action so the engine gets its callback, and it skips the build.
        if (Assertions.assertNonNull(parentView, "Can't find view with id %s!", parentId)) {
            action.call();
            return;
        }

        // The screen registry is passed in along with the built hierarchy.
        HierarchyBuilder.buildView((ViewGroup) parentView, viewData, screen, screen.getRegistry());
        action.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
