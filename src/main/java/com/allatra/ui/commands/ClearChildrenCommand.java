/*
 * Removes all child views from a view found by id in the screen registry, then runs the completion
 * action. As a reaction it resolves the screen from the view and answers the engine through its
 * callback.
 */
package com.allatra.ui.commands;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class ClearChildrenCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String viewId;

    @Override
    public void perform(Screen screen, Action0 action) {
        View viewOnScreen = screen.getRegistry().get(viewId);
        if (viewOnScreen != null && viewOnScreen instanceof ViewGroup) {
            ((ViewGroup) viewOnScreen).removeAllViews();
            action.call();
        } else {
            // An unknown id, or a view that isn't a ViewGroup, is not treated as an error: the
            // completion still runs.
            action.call();
        }
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
