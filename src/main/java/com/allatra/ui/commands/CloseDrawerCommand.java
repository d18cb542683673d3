/*
 * Closes the screen manager's drawer once the screen manager observer delivers the manager, and
 * only then runs the completion action. As a reaction, that completion is the engine callback for
 * resultCallback and engineId.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class CloseDrawerCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 action) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(screenManager -> {
            screenManager.getDrawer().close();
            action.call();
        });
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
