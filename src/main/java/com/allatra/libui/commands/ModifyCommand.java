/*
 * Applies ViewData to an existing view found by id in the screen registry, then calls the
 * listener. As a reaction, the listener calls the JS result callback.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

public class ModifyCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String viewId;

    @SerializedName("data")
    public ViewData viewData;

    @Override
    public void perform(Screen screen, Action0 listener) {
        View toModify = (screen.getRegistry().get(viewId));
        // An unknown id is not treated as an error: nothing is changed, and completion is still
        // reported.
        if (toModify == null) {
            listener.call();
            return;
        }
        // The target view is passed as the second argument, with null as the first.
        viewData.injectData(null, toModify);
        listener.call();
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
