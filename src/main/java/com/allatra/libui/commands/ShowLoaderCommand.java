/*
 * Shows the global loader over the current screen. The work is registered as a listener on the
 * screen manager observer. Inside it, the GlobalLoader found by R.id.globalSpinner in the activity
 * is shown with this command passed along, and then the completion callback runs.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.loader.GlobalLoader;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

/**
 * This class is responsible for shading screen for any kind of async operations
 */
public class ShowLoaderCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("loaderData") public ViewData viewData;
    @SerializedName("loaderType") public String loaderType;
    @SerializedName("isTransparentForTap") public Boolean isTransparentForTap;
    @SerializedName("bgColor") public Shade color;

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        LibUICore.getScreenManagerObserver().addListener(manager -> {
            ((GlobalLoader) manager.getActivityContext().findViewById(R.id.globalSpinner)).show(screen, this);
            // onPerformed runs only from inside the listener, after show returns, so completion is
            // tied to the manager being delivered rather than to perform returning.
            onPerformed.call();
        });
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

}
