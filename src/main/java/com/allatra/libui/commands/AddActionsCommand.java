/*
 * Adds a map of named actions to the actions manager of the screen's resource node, then calls the
 * listener in the same call, once the add returns.
 */
package com.allatra.libui.commands;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.Action;
import com.allatra.libui.screen.Screen;

import java.util.Map;

import rx.functions.Action0;

public class AddActionsCommand extends AbsCallbackCommand implements DirectCommand {
    @SerializedName("actionsData")
    public Map<String, Action> actionsData;

    @Override
    public void perform(Screen screen, Action0 listener) {
        // The listener is required here, because it is called with no null check.
        screen.getResourceNode().actionsManager.addActions(actionsData);
        listener.call();
    }
}
