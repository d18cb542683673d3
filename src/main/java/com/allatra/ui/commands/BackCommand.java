/*
 * Navigates back by registering ScreenManager::back as a listener on the screen manager observer,
 * whether run directly or as a reaction to a view event.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screenmanager.ScreenManager;

import java.util.Map;

import rx.functions.Action0;

public class BackCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 action) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(ScreenManager::back);
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        UICore.INSTANCE.getScreenManagerObserver().addListener(ScreenManager::back);
    }
}
