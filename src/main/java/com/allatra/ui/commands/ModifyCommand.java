/*
 * Applies viewData to the view registered under viewId on the screen, then completes. As a view
 * reaction, it finds the screen from the view and answers the script callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

public class ModifyCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String viewId;

    @SerializedName("data")
    public ViewData viewData;


    @Override
    public void perform(Screen screen, Action0 onComplete) {
        View view = screen.getRegistry().get(viewId);
        // An unknown id skips the change, but completion still runs, so a caller waiting on
        // onComplete is not left waiting.
        if (view == null) {
            onComplete.call();
            return;
        }
        viewData.injectData(null, view);

        onComplete.call();
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
