/*
 * Asks the screen manager, through its observer, to close the screen with screenId using the given
 * transition. It hands over the completion action, so the screen manager decides when that action
 * runs. As a reaction, that completion is the engine callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class CloseScreenCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("screenId")
    public String screenId;

    /**
     * Keeps this initial value when the JSON has no transition field, since Gson builds the object
     * through its no-argument constructor.
     */
    @SerializedName("transition")
    public String transition = "";

    @Override
    public void perform(Screen screen, Action0 action) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(
                screenManager -> screenManager.close(screenId, transition, action));
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
