/*
 * Describes a screen to open: its layout, actions, locales, images, transitions, colours, status
 * bar, drawer and back-button reactions, all read from JSON. perform wraps the whole command and
 * its completion callback in a ScreenPojo. It then passes that ScreenPojo to the screen manager
 * once the observer supplies one. Completion is therefore not signalled here; the callback travels
 * with the screen description. When triggered from a view, that callback invokes the engine
 * function named by function.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.UICore;
import com.allatra.ui.actions.Action;
import com.allatra.ui.dto.bridge.StatusBarDTO;
import com.allatra.ui.screen.DrawerPojo;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ScreenPojo;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class ShowScreenCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("screenId")
    public String screenId;

    @SerializedName("screenFile")
    public String screenStr;

    @SerializedName("screenData")
    public List<ViewData> screenData;

    @SerializedName("actionsData")
    public Map<String, Action> actionsData;

    @SerializedName("actionsFile")
    public String actionsStr;

    /**
     * This defaults to an empty map when the key is absent from the JSON, because Gson keeps field
     * initializers for classes with a no-arg constructor. The same holds for imageData.
     */
    @SerializedName("localesData")
    public Map<String, String> localesData = new HashMap<>();

    @SerializedName("imageData")
    public Map<String,String> imageData = new HashMap<>();

    /**
     * This is an empty string rather than null when no transition is given; leaveTransition
     * follows the same rule.
     */
    @SerializedName("transition")
    public String transition = "";

    @SerializedName("locale")
    public String locale;

    @SerializedName("imageDirectories")
    public List<String> imageDirectories;

    @SerializedName("localeDirectories")
    public List<String> localeDirectories;

    @SerializedName("leaveTransition")
    public String leaveTransition = "";

    @SerializedName("bgColor")
    public Shade rootColor;

    @SerializedName("statusBar")
    public StatusBarDTO statusBarPojo;

    @SerializedName("drawerData")
    public DrawerPojo drawerPojo;

    @SerializedName("inheritDrawer")
    public boolean inheritDrawer;

    /**
     * This defaults to an empty list when the JSON has no backReactions key.
     */
    @SerializedName("backReactions")
    public List<Reaction> backReactions = new ArrayList<>();

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        // onPerformed is handed to the ScreenPojo, so perform returns without signalling
        // completion itself.
        ScreenPojo dto = new ScreenPojo(this, onPerformed);

        UICore.INSTANCE.getScreenManagerObserver()
                .addListener(screenManager -> screenManager.show(dto));
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }
}
