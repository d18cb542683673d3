/*
 * Describes a screen to show and hands it to the screen manager. perform wraps this command and
 * the completion callback in a ScreenPojo and passes it to manager.show inside an observer
 * listener. So onPerformed is run by whatever handles the ScreenPojo, not by perform itself. As a
 * reaction, it finds the screen from the event's view and calls the JS function with no arguments
 * once shown.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.actions.Action;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.libui.screen.DrawerPojo;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ScreenPojo;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

/**
 * This class is responsible for showing screen with given screen string
 */
public class ShowScreenCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    /**
     * Both transitions default to an empty string rather than null.
     */
    @SerializedName("transition") public String transition = "";
    @SerializedName("leaveTransition") public String leaveTransition = "";
    /**
     * The maps and the backReactions list start empty, so they are non-null when the object is
     * built through its constructor.
     */
    @SerializedName("localesData") public Map<String, String> localesData = new HashMap<>();
    @SerializedName("localeDirectories") public List<String> localeDirectories;
    @SerializedName("locale") public String locale;
    @SerializedName("imageData") public Map<String, String> imageData = new HashMap<>();
    @SerializedName("imageDirectories") public List<String> imageDirectories;
    @SerializedName("screenData") public List<ViewData> screenData;
    @SerializedName("actionsData") public Map<String, Action> actionsData;
    /**
     * The JSON keys actionsFile and screenFile map to the fields actionsStr and screenStr.
     */
    @SerializedName("actionsFile") public String actionsStr;
    @SerializedName("screenFile") public String screenStr;
    @SerializedName("screenId") public String screenId;
    @SerializedName("statusBar") public StatusBarPojo statusBarPojo;
    @SerializedName("drawerData") public DrawerPojo drawerPojo;
    @SerializedName("bgColor") public Shade rootColor;
    @SerializedName("inheritDrawer") public boolean inheritDrawer;
    @SerializedName("shouldCache") public boolean shouldCache;
    @SerializedName("backReactions") public List<Reaction> backReactions = new ArrayList<>();

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        ScreenPojo p = new ScreenPojo(this, onPerformed);
        LibUICore.getScreenManagerObserver().addListener(manager -> manager.show(p));
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

}
