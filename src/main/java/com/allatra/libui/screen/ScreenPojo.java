/*
 * Carries everything needed to show one screen: the layout, actions, locales, images, transitions,
 * back handling, drawer and status bar. The command constructor copies each field by reference
 * from a ShowScreenCommand and adds the callback to run once the screen is visible. As with the
 * drawer, layout and actions can come as inline data or as a file string.
 */
package com.allatra.libui.screen;

import com.allatra.libui.actions.Action;
import com.allatra.libui.bridge.pojo.StatusBarPojo;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.commands.ShowScreenCommand;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class ScreenPojo {
    public String screenId;
    public String screenStr;
    public List<ViewData> screenData;

    public String actionsStr;
    public Map<String, Action> actionsData;

    public String locale;
    public List<String> localeDirectories;
    public Map<String, String> localesData = new HashMap<>();
    public List<String> imageDirectories;

    public Map<String, String> imageData = new HashMap<>();
    /**
     * Both transitions default to an empty string, but the command constructor overwrites them
     * with the command's values, which may be null.
     */
    public String transition = "";
    public String leaveTransition = "";
    /**
     * Stamped when the object is created. A receiver can subtract it from a later time to measure
     * how long the screen took to appear.
     */
    public long creationTime = System.currentTimeMillis();

    public Action0 onShown;

    public List<Reaction> backReactions;
    public Shade rootColor;

    public DrawerPojo drawerPojo;
    /**
     * Only stored here. What an inherited drawer means is decided by whoever reads this object.
     */
    public boolean inheritDrawer;
    public StatusBarPojo statusBarPojo;
    public boolean shouldCache;

    public ScreenPojo() {
    }

    /**
     * The onShown argument is the only field that does not come from the command.
     */
    public ScreenPojo(ShowScreenCommand command, Action0 onShown) {
        screenId = command.screenId;
        screenStr = command.screenStr;
        screenData = command.screenData;

        actionsStr = command.actionsStr;
        actionsData = command.actionsData;

        locale = command.locale;
        localeDirectories = command.localeDirectories;
        localesData = command.localesData;

        imageDirectories = command.imageDirectories;
        imageData = command.imageData;

        transition = command.transition;
        leaveTransition = command.leaveTransition;
        this.onShown = onShown;
        backReactions = command.backReactions;
        rootColor = command.rootColor;

        drawerPojo = command.drawerPojo;
        inheritDrawer = command.inheritDrawer;
        statusBarPojo = command.statusBarPojo;
        shouldCache = command.shouldCache;
    }

}
