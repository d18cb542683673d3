/*
 * Unlocks the screen manager's drawer, with the work deferred through the screen-manager observer.
 * Completion is reported from inside that listener, after the drawer is unlocked.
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

public class UnlockDrawerCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        UICore.INSTANCE.getScreenManagerObserver()
                .addListener(screenManager -> {
                    // This runs before unlock, so the modify lock is already cleared when unlock
                    // is called.
                    screenManager.getDrawer().lockForModify(false);
                    screenManager.getDrawer().unlock();
                    onPerformed.call();
                });
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        // When triggered from a view event, completion invokes the engine callback named by
        // function.
        perform(UIUtils.getScreenRecursively(view), () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }
}
