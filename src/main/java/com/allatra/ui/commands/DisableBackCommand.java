/*
 * Turns the screen manager's back handling off. perform hands the change to a listener on the
 * screen manager observer and calls onComplete only inside that listener, after the flag is set.
 * As a view reaction, it finds the screen from the view and reports completion through the script
 * callback held in function.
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

public class DisableBackCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 onComplete) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(screenManager -> {
            screenManager.setBackEnabled(false);
            onComplete.call();
        });
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
