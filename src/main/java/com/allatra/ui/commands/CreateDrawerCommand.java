/*
 * Builds the screen manager's drawer from this object's own DrawerPojo data and passes the
 * completion action on to buildWith. As a reaction it resolves the screen from the view and
 * answers the engine through its callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.DrawerPojo;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

/**
 * Because it extends DrawerPojo rather than AbsCallbackCommand, it redeclares the type,
 * resultCallback and engineId fields and their accessors itself, so those JSON names must stay in
 * step with the base class.
 */
public class CreateDrawerCommand extends DrawerPojo implements DirectCommand, Reaction {
    @SerializedName("type")
    public String type;
    @SerializedName("resultCallback")
    public String function;

    @SerializedName("engineId")
    public String engineId;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void perform(Screen screen, Action0 action) {
        UICore.INSTANCE.getScreenManagerObserver()
                .addListener(screenManager -> screenManager.getDrawer().buildWith(this, action));
    }

    @Override
    public String getCallback() {
        return function;
    }

    @Override
    public void setCallback(String function) {
        this.function = function;
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
