/*
 * A Fragment that acts as a Screen and builds its view tree from ViewData. The tree is built once
 * and then reused whenever the fragment's view is created again. On the first view creation it
 * runs the shown callback and reports a ShowScreen analytics event with the elapsed time. Resume
 * applies the status bar settings and restarts interrupted cyclic actions, and pause force-stops
 * every running action. Back presses can be routed to configured reactions on the root view, and
 * commands are forwarded to the fragment as their target.
 */
package com.allatra.libui.screen;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.commands.DirectCommand;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.utils.ViewDataUtils;
import com.allatra.libui.views.coordinatorlayout.RootData;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

import timber.log.Timber;

public class ViewDataFragment extends Fragment implements Screen {
    private String name;
    private String entranceTransition, leaveTransition;
    private long creationTime;
    private Action0 onShown;
    private Action0 onBack;
    private ViewData viewData;
    /**
     * Cached view tree. It stays non-null after the first build, so onCreateView does not rebuild
     * it.
     */
    private View hierarchy;

    private ViewRegistry viewRegistry = new ViewRegistry();

    /**
     * Filled by buildView with the views that declare callbacks. It must be empty before a build.
     */
    private List<String> callbacksRegistry = new ArrayList<>();

    private ResourceNode resources = new ResourceNode();
    private DrawerPojo drawerPojo;
    private boolean shouldCache;

    // Lifecycle flow

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Building only when the cache is empty keeps the registries from being filled twice when
        // the fragment's view is recreated.
        if (hierarchy == null) {
            buildView();
        }

        return hierarchy;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onShown is cleared after it runs, so the callback and the analytics event happen only
        // for the first view creation.
        if (onShown == null) {
            return;
        }

        onShown.call();
        onShown = null;
        Map<String, String> tracks = new HashMap<>();
        tracks.put("id", name);
        // Elapsed time since the creation timestamp, in milliseconds. For example, creationTime
        // 1000 and a current time of 1450 report "450".
        tracks.put("creationTime", String.valueOf(System.currentTimeMillis() - creationTime));
        LibCommonsCore.getAnalyticsCore().trackEvent("ShowScreen", tracks);
    }

    @Override
    public void onResume() {
        super.onResume();
        UIUtils.setupStatusBar(getActivity(), resources.statusBarPojo);
        getResourceNode().actionsManager.renewActions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here queues cyclic actions for renewal, and onResume replays them through
        // renewActions.
        getResourceNode().actionsManager.forceStopActions();
    }

    // Registry

    @Override
    public ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public ResourceNode getResourceNode() {
        return resources;
    }

    // Getters and setters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransition() {
        return entranceTransition;
    }

    public void setTransition(String transition) {
        this.entranceTransition = transition;
    }

    public String getLeaveTransition() {
        // Falls back to the entrance transition when no leave transition is set.
        return TextUtils.isEmpty(leaveTransition) ? entranceTransition : leaveTransition;
    }

    public void setLeaveTransition(String leaveTransition) {
        this.leaveTransition = leaveTransition;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setOnShownCallback(Action0 onShown) {
        this.onShown = onShown;
    }

    public void setOnBackCallback(List<Reaction> reactions) {
        if (reactions == null || reactions.isEmpty()) {
            onBack = null;
            return;
        }
        // The root view is looked up each time back is pressed, not when the callback is set.
        // Every reaction receives it with the event name "onBack" and no extra data.
        onBack = () -> {
            for (Reaction reaction : reactions) {
                reaction.onViewEvent(viewRegistry.get("root"), "onBack", null);
            }
        };
    }

    public boolean canHandleBack() {
        return onBack != null;
    }

    /**
     * Call only when canHandleBack returns true, because onBack is null otherwise.
     */
    public void onBackEvent() {
        onBack.call();
    }

    // ViewData management

    public void setViewData(List<ViewData> view) {
        // Wraps the given views as children of a synthetic root with id "root", whose background
        // is the window background color. The back reactions look up that id.
        viewData = new RootData();
        viewData.type = "root";
        viewData.id = "root";
        viewData.bgColor = new Shade(ContextCompat.getColor(LibCommonsCore.getGlobalContext(), R.color.windowBackground));
        viewData.childViews = view;
    }

    public void onCommandReceived(DirectCommand command, Action0 callback) {
        command.perform(this, callback);
    }

    public ViewData getRoot() {
        return viewData;
    }

    // View build

    private void buildView() {
        // Asserts that both registries are empty, because a view tree may only be built into clean
        // registries.
        Assertions.assertTrue(viewRegistry.isEmpty() && callbacksRegistry.isEmpty(),
                "Non-empty view or callback registry!\nvr=%s cr=%s", LogUtils.setToReadable(viewRegistry.keySet()), LogUtils.listToReadable(callbacksRegistry));
        hierarchy = HierarchyBuilder.buildView(getActivity(), viewData, this);
        ViewDataUtils.findViewsWithCallbacks(viewData, callbacksRegistry);
        Timber.d("buildView vr=%s cr=%s", LogUtils.setToReadable(viewRegistry.keySet()), LogUtils.listToReadable(callbacksRegistry));
    }

    public DrawerPojo getDrawerPojo() {
        return drawerPojo;
    }

    public void setDrawerPojo(DrawerPojo drawerPojo) {
        this.drawerPojo = drawerPojo;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

}
