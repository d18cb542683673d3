/*
 * Hides the global loader view in the screen manager's activity, then calls the listener. As a
 * reaction, the listener calls the JS result callback.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.loader.GlobalLoader;

import java.util.Map;

import rx.functions.Action0;

public class HideLoaderCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @Override
    public void perform(Screen screen, Action0 listener) {
        LibUICore.getScreenManagerObserver().addListener(screenManager -> {
            // The lookup waits until the observer supplies a screen manager. The cast needs the
            // globalSpinner view in the current activity layout to be a GlobalLoader.
            GlobalLoader loader = (GlobalLoader) screenManager.getActivityContext().findViewById(R.id.globalSpinner);
            loader.hide();
            // Completion is reported only after hide returns, and from inside the queued call.
            listener.call();
        });
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
