/*
 * Queues a back navigation on the screen manager.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.allatra.libui.LibUICore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screenmanager.ScreenManager;

import java.util.Map;

import rx.functions.Action0;

public class BackCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    /**
     * Both entry points queue ScreenManager::back on the screen manager observer; perform then notifies its listener.
     */
    @Override
    public void perform(Screen screen, Action0 listener) {
        LibUICore.getScreenManagerObserver().addListener(ScreenManager::back);
        // Here the listener may be null. It is called as soon as back has been queued, so it does
        // not wait for the queued call to run.
        if (listener != null) {
            listener.call();
        }
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // No listener or JS result callback is involved on this path.
        LibUICore.getScreenManagerObserver().addListener(ScreenManager::back);
    }
}
