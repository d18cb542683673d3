/*
 * Removes the view registered under viewId from its parent and from the screen registry, then
 * calls onComplete after a 30 ms delay; an unknown id completes at once. As a view reaction, it
 * answers the script callback.
 */
package com.allatra.ui.commands;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class RemoveCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String viewId;

    @Override
    public void perform(Screen screen, Action0 onComplete) {
        View view = screen.getRegistry().get(viewId);
        if (view == null) {
            onComplete.call();
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Dropping the registry entry means later lookups by this id find nothing and complete at
        // once.
        screen.getRegistry().remove(viewId);

        // new Handler() binds to the calling thread's Looper, so completion is posted back to that
        // thread 30 ms later.
        new Handler().postDelayed(onComplete::call, 30);
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
