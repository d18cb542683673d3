/*
 * Shows the activity-wide loader over the screen, configured by loaderType, bgColor,
 * isTransparentForTap and loaderData. The work is handed to a listener on the screen-manager
 * observer. So the loader appears, and the completion callback runs, only when that listener is
 * invoked, not during perform itself.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.loader.GlobalLoader;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.Map;

import rx.functions.Action0;

public class ShowLoaderCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("loaderType")
    public String loaderType;

    @SerializedName("bgColor")
    public Shade color;

    @SerializedName("isTransparentForTap")
    public Boolean isTransparentForTap;

    @SerializedName("loaderData")
    public ViewData viewData;

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        UICore.INSTANCE.getScreenManagerObserver()
                .addListener(screenManager -> {
                    // The loader is found by id in the activity, not in the screen's registry, and
                    // is cast without a check. The activity layout must therefore hold a
                    // GlobalLoader under globalSpinner.
                    GlobalLoader globalLoader = (GlobalLoader) screenManager.getActivityContext().findViewById(R.id.globalSpinner);
                    // The command itself is passed rather than single fields, so the loader
                    // receives every configured field at once.
                    globalLoader.show(parent, this);
                    onPerformed.call();
                });
    }


    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        // When triggered from a view, completion invokes the engine callback named by function
        // with this command's engineId.
        perform(UIUtils.getScreenRecursively(view),  () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }
}
