/*
 * Hides the activity-wide loader view with id globalSpinner. The lookup and the hide run inside a
 * listener on the screen manager observer, and onComplete is called only there, after the loader
 * is hidden. As a view reaction, completion invokes the script callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.loader.GlobalLoader;

import java.util.Map;

import rx.functions.Action0;

public class HideLoaderCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 onComplete) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(screenManager -> {
            // The loader is found in the screen manager's activity, not in the screen passed to
            // perform.
            GlobalLoader globalLoader = screenManager.getActivityContext().findViewById(R.id.globalSpinner);
            globalLoader.hide();
            onComplete.call();
        });
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
