/*
 * Force-stops running actions through the current screen's actions manager, either all of them or
 * only those for the listed view ids. It then reports completion straight away.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class StopActionsCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("viewIds")
    public List<String> viewIds;

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        // A viewIds list that CollectionUtils.isEmpty treats as empty stops every action, not
        // none.
        if(CollectionUtils.isEmpty(viewIds)) {
            parent.getResourceNode().actionsManager.forceStopActions();
        } else {
            // Each id is stopped with its own call, so a duplicate id simply repeats the stop.
            for (String id : viewIds) {
                parent.getResourceNode().actionsManager.forceStop(id);
            }
        }

        // Completion is signalled synchronously, right after the stop calls return.
        onPerformed.call();
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }
}
