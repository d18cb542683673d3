/*
 * Asks the screen manager to close the screen named by screenId with the named transition, and
 * leaves the completion call to the screen manager.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class CloseScreenCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    /**
     * Starts as an empty string, so JSON that omits the key keeps that initial value.
     */
    @SerializedName("transition")
    public String transition = "";

    @SerializedName("screenId")
    public String screenId;

    @Override
    public void perform(Screen screen, Action0 listener) {
        // The listener is handed to close instead of being called here, so when it runs depends on
        // the screen manager.
        LibUICore.getScreenManagerObserver()
                .addListener(screenManager -> screenManager.close(screenId, transition, listener));
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
