/*
 * Unlocks the screen manager's drawer from inside an observer listener. It first clears the modify
 * lock, then unlocks the drawer, then reports completion. As a reaction, it afterwards calls the
 * JS function with no arguments.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

/**
 * This class is responsible for unlocking the drawer locked by the app
 */
public class UnlockDrawerCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        LibUICore.getScreenManagerObserver().addListener(manager -> {
            manager.getDrawer().lockForModify(false);
            manager.getDrawer().unlock();
            onPerformed.call();
        });
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

}
