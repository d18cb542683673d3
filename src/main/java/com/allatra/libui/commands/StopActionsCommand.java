package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.List;
import java.util.Map;

import rx.functions.Action0;

/**
 * Force-stops running actions on the current screen through its resource node's actions manager,
 * either all of them or only those of the listed view ids. It then calls the completion callback
 * synchronously.
 */
public class StopActionsCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("viewIds") public List<String> viewIds;

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        // An empty viewIds list means stop everything, not stop nothing.
        if (CollectionUtils.isEmpty(viewIds)) {
            screen.getResourceNode().actionsManager.forceStopActions();
        } else {
            for (String viewId : viewIds) {
                screen.getResourceNode().actionsManager.forceStop(viewId);
            }
        }
        // Completion is reported right after the stop calls return.
        onPerformed.call();
    }

    @Override
    public void onViewEvent(View v, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(v), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

}
