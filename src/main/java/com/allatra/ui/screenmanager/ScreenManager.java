/*
 * The contract a screen host offers. Commands are queued by modification id or as a ready list,
 * optionally with a callback id. Screens can be shown, closed, taken back and looked up, and the
 * activity, drawer, root and shared resources can be reached.
 */
package com.allatra.ui.screenmanager;

import android.app.Activity;
import android.view.ViewGroup;

import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.screen.ResourceNode;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ScreenPojo;
import com.allatra.ui.views.drawer.Drawer;

import java.util.List;

import rx.functions.Action0;

public interface ScreenManager {

    void modify(String modificationId);

    /**
     * In FragmentScreenManagerHelper, the callback id is attached only to the last command, so it
     * fires after the whole list has run.
     */
    void modify(String modificationId, String callbackId);

    void modifyWithData(List<DirectCommand> commands);

    void modifyWithData(List<DirectCommand> commands, String callbackId);

    void show(ScreenPojo dataPojo);

    void close(String screenId, String leaveTransition, Action0 onComplete);

    void back();

    /**
     * FragmentScreenManagerHelper reads a null id as the top screen.
     */
    Screen getScreen(String screenId);

    // delegate methods to activity //
    Activity getActivityContext();

    Drawer getDrawer();

    ViewGroup getRoot();

    ResourceNode getResourceNode();

    void notifyResourcesUpdated();

    void setBackEnabled(boolean enabled);

}
