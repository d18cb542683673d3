/*
 * Opens the screen manager's drawer once the observer supplies it, then calls the listener from
 * inside that queued call. As a reaction, the listener calls the JS result callback with no
 * arguments.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class OpenDrawerCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 listener) {
        LibUICore.getScreenManagerObserver().addListener(screenManager -> {
            screenManager.getDrawer().open();
            listener.call();
        });
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
