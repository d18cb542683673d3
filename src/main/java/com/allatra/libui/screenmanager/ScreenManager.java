/*
 * Contract for an object that shows, modifies and closes screens and handles back navigation, and
 * that exposes the activity, drawer, root view and resource node those screens use. Modification
 * comes from a file path or from a ready command list, each optionally with a JS callback string.
 */
package com.allatra.libui.screenmanager;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.allatra.libui.commands.DirectCommand;
import com.allatra.libui.screen.ResourceNode;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ScreenPojo;
import com.allatra.libui.views.drawer.Drawer;

import java.util.List;

import rx.functions.Action0;

public interface ScreenManager {
    void modify(String filePath);

    void modify(String filePath, String jsCallback);

    void modifyWithData(List<DirectCommand> data);

    void modifyWithData(List<DirectCommand> data, String jsCallback);

    void show(ScreenPojo pojo);

    void close(String screenId, String exitTransition, Action0 onClosed);

    void back();

    @Nullable
    Screen getScreen(@Nullable String filter);

    ResourceNode getResourceNode();

    Activity getActivityContext();

    Drawer getDrawer();

    ViewGroup getRoot();
}
