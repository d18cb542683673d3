/*
 * A fragment that builds its view hierarchy from ViewData and acts as the Screen for those views.
 * Its state (root data, name, transitions, callbacks, drawer and resources) lives in a
 * ViewDataModel. The model comes from the activity's ViewModelProvider under a per-fragment key,
 * and that key is saved in the instance state so a recreated fragment finds the same model. The
 * model must exist before any getter or setter is used, since they all read and write through it.
 * onCreateView creates it, and createViewModelIfNeeded can be called earlier. The lifecycle
 * callbacks pause and resume the screen's actions and report the first show to analytics.
 */
package com.allatra.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libanalytics.AnalyticsCore;
import com.allatra.ui.R;
import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.events.EventType;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.utils.ViewDataUtils;
import com.allatra.ui.views.coordinatorlayout.RootData;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

import timber.log.Timber;

public class ViewDataFragment extends Fragment implements Screen {

    public static final String MODEL_KEY = "key";

    /**
     * Built once and returned again on later onCreateView calls, so a recreated fragment view
     * reuses the same hierarchy.
     */
    private View hierarchy;

    private ViewRegistry viewRegistry;
    /**
     * Ids of views that have callbacks, filled by ViewDataUtils in buildView. It must be empty
     * before a build.
     */
    private List<String> callbacksRegistry;

    private ViewDataModel model;
    private String modelKey;

    public ViewDataFragment() {
        viewRegistry = new ViewRegistry();
        callbacksRegistry = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model must exist first, because buildView reads model.viewData.
        createViewModelIfNeeded(requireActivity(), savedInstanceState);

        if (hierarchy == null) {
            buildView();
        }

        return hierarchy;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onShown is one-shot: it is cleared after the call, so a later onViewCreated neither runs
        // it again nor tracks the event again.
        if (model.onShown == null) {
            return;
        }

        model.onShown.call();
        model.onShown = null;

        Map<String, String> data = new HashMap<>();
        data.put("id", model.name);
        // The elapsed time in milliseconds since creationTime: a creationTime of 1000 and a
        // current time of 1350 give 350.
        data.put("creationTime", String.valueOf(System.currentTimeMillis() - model.creationTime));

        AnalyticsCore.INSTANCE.trackEvent("ShowScreen", data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is set up again on every resume from the screen's resource node.
        UIUtils.setupStatusBar(model.resources.statusBarPojo);
        // Replays the cyclic actions that forceStopActions queued at the last pause.
        getResourceNode().actionsManager.renewActions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every running action and restores snapshots, so cyclic actions can be replayed on
        // resume.
        getResourceNode().actionsManager.forceStopActions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Gives the cached key, or makes one from this fragment if none exists yet, so a recreated
        // fragment gets the same model.
        outState.putString(MODEL_KEY, getModelKey(null));
    }

    @Override
    public ViewRegistry getRegistry() {
        return viewRegistry;
    }

    @Override
    public ResourceNode getResourceNode() {
        return model.resources;
    }

    @Override
    public void setOnBackCallback(List<Reaction> reactions) {
        // A null or empty list removes back handling, and canHandleBack then returns false.
        if (reactions == null || reactions.isEmpty()) {
            model.onBack = null;
        } else {
            model.onBack = () -> {
                for (Reaction reaction : reactions) {
                    // Each reaction gets the back event from the view registered as root. The
                    // lambda captures the list as passed, so later changes to that list show up
                    // here.
                    reaction.onViewEvent(
                            viewRegistry.get("root"), EventType.EventTypeBack, null
                    );
                }
            };
        }
    }

    public String getName() {
        return model.name;
    }

    public void setName(String id) {
        model.name = id;
    }

    public String getTransition() {
        return model.entranceTransition;
    }

    public void setTransition(String transition) {
        model.entranceTransition = transition;
    }

    public String getLeaveTransition() {
        // Falls back to the entrance transition when the leave transition is null or empty.
        return TextUtils.isEmpty(model.leaveTransition) ? model.entranceTransition : model.leaveTransition;
    }

    public void setLeaveTransition(String transition) {
        model.leaveTransition = transition;
    }

    public void setCreationTime(long creationTime) {
        model.creationTime = creationTime;
    }

    public void setOnShownCallback(Action0 callback) {
        model.onShown = callback;
    }

    public boolean canHandleBack() {
        return model.onBack != null;
    }

    public void onBackEvent() {
        // Callers must check canHandleBack first; with no handler set, onBack is null and the call
        // throws.
        model.onBack.call();
    }

    public void setViewData(List<ViewData> viewData) {
        // Wraps the given views in a new root each time. Its id root is what setOnBackCallback
        // looks up in the registry.
        model.viewData = new RootData();
        model.viewData.type = "root";
        model.viewData.id = "root";
        model.viewData.bgColor = new Shade(ContextCompat.getColor(CommonsCoreKt.getAppContext(), R.color.windowBackground));
        model.viewData.childViews = viewData;
    }

    public void onCommandReceived(DirectCommand command, Action0 onComplete) {
        // The command acts on this screen and receives onComplete to signal when it is done.
        command.perform(this, onComplete);
    }

    public ViewData getRoot() {
        return model.viewData;
    }

    public DrawerPojo getDrawerPojo() {
        return model.drawerPojo;
    }

    public void setDrawerPojo(DrawerPojo drawerPojo) {
        model.drawerPojo = drawerPojo;
    }

    public void createViewModelIfNeeded(Activity activity, Bundle savedInstanceState) {
        // Once set, the model is kept, so a second call does nothing.
        if (model != null) return;

        // The activity must implement ViewModelStoreOwner. The model is scoped to the activity and
        // so outlives recreation of the fragment, while the key keeps the models of different
        // fragments apart.
        model = new ViewModelProvider((ViewModelStoreOwner) activity).get(getModelKey(savedInstanceState), ViewDataModel.class);
    }

    private String getModelKey(Bundle savedInstanceState) {
        // The key is computed once. A new fragment gets a readable hex value from LogUtils for
        // this instance, and a restored fragment reuses the key saved under MODEL_KEY.
        if (modelKey == null) {
            if (savedInstanceState == null) {
                modelKey = LogUtils.getReadableHex(this);
            } else {
                modelKey = savedInstanceState.getString(MODEL_KEY);
            }
        }

        return modelKey;
    }

    private void buildView() {
        // The registries must be empty, so views and callbacks from an earlier build are not mixed
        // in.
        Assertions.assertTrue(viewRegistry.isEmpty() && callbacksRegistry.isEmpty(),
                "Non-empty view or callback registry!\nvr=%s cr=%s",
                LogUtils.setToReadable(viewRegistry.keySet()),
                LogUtils.listToReadable(callbacksRegistry));

        hierarchy = HierarchyBuilder.buildView(getActivity(), model.viewData, this);

        // Callback ids are collected from the same root data that the hierarchy was built from.
        ViewDataUtils.findViewsWithCallbacks(model.viewData, callbacksRegistry);

        Timber.d("buildView vr=%s cr=%s", LogUtils.setToReadable(viewRegistry.keySet()), LogUtils.listToReadable(callbacksRegistry));
    }
}
