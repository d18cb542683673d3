/*
 * Installs backReactions on the screen as its back callback list, then completes at once. As a
 * view reaction, it finds the screen from the view and answers the script callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class SetupBack extends AbsCallbackCommand implements DirectCommand, Reaction {
    /**
     * Starts as an empty list, so an empty list is installed unless the JSON supplies reactions.
     */
    @SerializedName("backReactions")
    public List<Reaction> backReactions = new ArrayList<>();

    @Override
    public void perform(Screen screen, Action0 onComplete) {
        screen.setOnBackCallback(backReactions);
        onComplete.call();
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
