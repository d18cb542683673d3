/*
 * Extends the recycler binding with list behaviour read from JSON: scroll targets, single-expand
 * and single-selection settings, and expand controls. injectData first lets RecyclerData attach
 * the adapter, templates and items. It then pushes each optional setting into that same adapter
 * and applies the jump and the animated scroll to the view. It finishes with the adapter's
 * single-expand normalization.
 */
package com.allatra.libui.views.recycler;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.commands.SimpleReaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListData extends RecyclerData {
    /**
     * Adapter position for an animated scroll, applied after setPosition; null skips it.
     */
    @SerializedName("scrollToPosition")
    public Integer scrollToPosition;

    /**
     * Adapter position to jump to without animation, aligned at offset 0 from the list start.
     */
    @SerializedName("setPosition")
    public Integer setPosition;

    @SerializedName("singleExpand")
    public SingleExpand singleExpand;

    @SerializedName("expandControls")
    public Map<String, List<String>> expandControls;

    @SerializedName("singleSelection")
    public List<SingleSelection> singleSelection;

    @Override
    public void injectData(@Nullable ViewGroup parent, View target) {
        // RecyclerData attaches the adapter and hands it templates and items first, so getAdapter
        // below returns that same attached instance.
        super.injectData(parent, target);
        // A true result from Assertions.assertInstanceOf ends injection before the cast below.
        if (Assertions.assertInstanceOf(target, PercentRecyclerView.class)) return;
        PercentRecyclerView resultView = (PercentRecyclerView) target;
        DataInjectorAdapter adapter = getAdapter(resultView);
        injectExpandControls(adapter);
        injectSingleExpand(adapter);
        injectSingleSelectionControls(adapter);
        injectPosition(resultView);
        injectPositionSmoothly(resultView);
        // Runs last, so the adapter's single-expand normalization sees every setting applied
        // above.
        onModifyCompleted(adapter);
    }

    @Override
    protected Reaction injectSimpleOnClick() {
        // Builds a simple reaction around onClickCallback and appends it to the onListItemClick
        // list in eventMap, creating that list on first use; repeated calls add further reactions
        // rather than replacing one.
        SimpleReaction reaction = new SimpleReaction();
        reaction.type = "simple";
        reaction.function = onClickCallback;
        if (!eventMap.containsKey("onListItemClick")) {
            eventMap.put("onListItemClick", new ArrayList<>());
        }
        eventMap.get("onListItemClick").add(reaction);
        return reaction;
    }

    private void injectPositionSmoothly(PercentRecyclerView resultView) {
        if (scrollToPosition == null) return;
        // RecyclerView delegates this to its layout manager; with PercentLinearLayoutManager the
        // target ends aligned with the list start.
        resultView.smoothScrollToPosition(scrollToPosition);
    }

    private void injectPosition(PercentRecyclerView resultView) {
        if (setPosition == null) return;
        // The cast requires the view's layout manager to be a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) resultView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(setPosition, 0);
    }

    private void injectSingleExpand(DataInjectorAdapter adapter) {
        // Called even when singleExpand is absent, so each injection without it switches the mode
        // off; absent nested fields leave the adapter's earlier values.
        adapter.setSingleExpand(singleExpand != null);
        if (singleExpand == null) return;
        if (singleExpand.allowCollapse != null) {
            adapter.setAllowCollapse(singleExpand.allowCollapse);
        }
        if (singleExpand.defaultExpanded != null) {
            adapter.setDefaultExpanded(singleExpand.defaultExpanded);
        }
    }

    private void injectExpandControls(DataInjectorAdapter adapter) {
        if (expandControls == null) return;
        adapter.addExpandControls(expandControls);
    }

    private void injectSingleSelectionControls(DataInjectorAdapter adapter) {
        if (singleSelection == null) return;
        adapter.setSingleSelectionControls(singleSelection);
    }
}
