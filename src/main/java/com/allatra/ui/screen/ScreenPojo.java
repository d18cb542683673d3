/*
 * Carries everything needed to show one screen: its layout and actions as file names or parsed
 * data, locale and image resources, entrance and leave transitions, back reactions, drawer and
 * status bar settings, and a callback for when it is shown. The command constructor copies the
 * command's fields across and adds the callback.
 */
package com.allatra.ui.screen;

import com.allatra.ui.actions.Action;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.commands.ShowScreenCommand;
import com.allatra.ui.dto.bridge.StatusBarDTO;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class ScreenPojo {

    public String screenId;

    public String screenStr;

    public String actionsStr;

    public String locale;

    public Map<String, String> localesData = new HashMap<>();

    public Map<String, String> imageData = new HashMap<>();

    /**
     * ViewDataFragment.getLeaveTransition uses the entrance transition when the leave transition
     * is empty.
     */
    public String transition = "";
    public String leaveTransition = "";

    public List<ViewData> screenData;

    public Map<String, Action> actionsData;

    public List<String> localeDirectories;

    public List<String> imageDirectories;

    /**
     * Set from System.currentTimeMillis at construction in both constructors, so it marks when
     * this object was made, not when the command was.
     */
    public long creationTime = System.currentTimeMillis();

    /**
     * Supplied by the caller of the command constructor, not by the command.
     */
    public Action0 onShown;

    public List<Reaction> backReactions;

    public Shade rootColor;

    /**
     * A screen's drawer. inheritDrawer is a separate flag that is copied from the command as is.
     */
    public DrawerPojo drawerPojo;

    public boolean inheritDrawer;

    public StatusBarDTO statusBarPojo;

    public ScreenPojo() {
    }

    /**
     * Copies references, not contents: lists and maps are shared with the command, and a null map
     * in the command replaces the empty default maps.
     */
    public ScreenPojo(ShowScreenCommand command, Action0 callback) {
        this.screenId = command.screenId;
        this.screenStr = command.screenStr;
        this.screenData = command.screenData;
        this.actionsStr = command.actionsStr;
        this.actionsData = command.actionsData;
        this.locale = command.locale;
        this.localeDirectories = command.localeDirectories;
        this.localesData = command.localesData;
        this.imageDirectories = command.imageDirectories;
        this.imageData = command.imageData;
        this.transition = command.transition;
        this.leaveTransition = command.leaveTransition;
        this.onShown = callback;
        this.backReactions = command.backReactions;
        this.rootColor = command.rootColor;
        this.drawerPojo = command.drawerPojo;
        this.inheritDrawer = command.inheritDrawer;
        this.statusBarPojo = command.statusBarPojo;
    }
}
