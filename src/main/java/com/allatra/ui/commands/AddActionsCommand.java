/*
 * Registers the deserialized actionsData map with the screen's actions manager, then runs the
 * given completion action. When it is triggered as a reaction to a view event, it finds the
 * enclosing screen from the view and uses a call to the engine as its completion, with
 * resultCallback and engineId.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.actions.Action;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class AddActionsCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("actionsData")
    public Map<String, Action> actionsData;

    @Override
    public void perform(Screen screen, Action0 action) {
        screen.getResourceNode().actionsManager.addActions(actionsData);
        action.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
