/*
 * Hides the soft keyboard through the screen's root view, then completes at once. As a view
 * reaction, completion invokes the script callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class HideKeyboardCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 onComplete) {
        // Relies on the screen registering its root view under the id "root".
        View rootView = screen.getRegistry().get("root");
        UIUtils.hideKeyboardForced(rootView);
        onComplete.call();
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
