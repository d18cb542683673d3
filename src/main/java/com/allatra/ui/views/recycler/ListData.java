/*
 * Gson-bound list settings, applied to a PercentRecyclerView after RecyclerData has passed
 * templates and items to the adapter. injectData runs one step per setting, and each step skips
 * when its field is null. It then calls onModifyCompleted, so the adapter normalizes single-expand
 * state after all expand options are set. Clicks are exposed as a simple reaction registered under
 * the onListItemClick event.
 */
package com.allatra.ui.views.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.commands.SimpleReaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListData extends RecyclerData {

    @SerializedName("orientation")
    public String orientation;

    @SerializedName("hideScrollBar")
    public Boolean hideScrollBar;

    @SerializedName("singleExpand")
    public SingleExpand singleExpand;

    @SerializedName("expandControls")
    public Map<String, List<String>> expandControls;

    @SerializedName("singleSelection")
    public List<SingleSelection> singleSelection;

    @SerializedName("setPosition")
    public Integer setPosition;

    @SerializedName("scrollToPosition")
    public Integer scrollToPosition;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        if(Assertions.assertInstanceOf(view, PercentRecyclerView.class))
            return;
        PercentRecyclerView list = (PercentRecyclerView) view;
        DataInjectorAdapter adapter = getAdapter(list);
        // Orientation is applied before the two position steps, so they act on the layout manager
        // with its final orientation; onModifyCompleted must stay last.
        injectOrientation(list);
        injectExpandControls(adapter);
        injectSingleExpand(adapter);
        injectSingleSelectionControls(adapter);
        injectScrollBarEnabled(list);
        injectPosition(list);
        injectPositionSmoothly(list);
        onModifyCompleted(adapter);
    }

    @Override
    protected Reaction injectSimpleOnClick() {
        SimpleReaction ret = new SimpleReaction();
        ret.type = "simple";
        ret.function = onClickCallback;
        // Each call appends another reaction to the onListItemClick list instead of replacing
        // earlier ones.
        if(!eventMap.containsKey("onListItemClick"))
            eventMap.put("onListItemClick", new ArrayList<>());
        eventMap.get("onListItemClick").add(ret);
        return ret;
    }

    private void injectOrientation(PercentRecyclerView list) {
        if (orientation == null)
            return;
        // Only the exact string "horizontal" selects horizontal; any other value, including a
        // different case, selects vertical.
        int orientation = this.orientation.equals("horizontal")
                ? LinearLayoutManager.HORIZONTAL
                : LinearLayoutManager.VERTICAL;

        // An existing PercentLinearLayoutManager is kept and re-oriented; any other or missing
        // layout manager is replaced by a new, non-reversed one.
        if (list.getLayoutManager() instanceof PercentLinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).setOrientation(orientation);
        } else {
            list.setLayoutManager(new PercentLinearLayoutManager(list.getContext(), orientation, false));
        }
    }

    private void injectScrollBarEnabled(PercentRecyclerView list) {
        if (hideScrollBar == null)
            return;
        // Only the vertical scroll bar flag is changed, whatever the orientation.
        list.setVerticalScrollBarEnabled(!hideScrollBar);
    }

    /**
     * Through PercentLinearLayoutManager, a vertical list ends this scroll with the target at its
     * start edge.
     */
    private void injectPositionSmoothly(PercentRecyclerView list) {
        if (scrollToPosition == null)
            return;
        list.smoothScrollToPosition(scrollToPosition);
    }

    /**
     * Jumps without animation and aligns the item with the start edge. It runs before the smooth
     * scroll, so when both are set the animation starts from this position.
     */
    private void injectPosition(PercentRecyclerView list) {
        if (setPosition == null)
            return;
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(setPosition, 0) ;
    }

    private void injectSingleExpand(DataInjectorAdapter adapter) {
        // Called on every injection, so data without singleExpand switches the mode off.
        // allowCollapse and defaultExpanded are overwritten only when present, so earlier values
        // remain.
        adapter.setSingleExpand(singleExpand != null);
        if (singleExpand == null)
            return;
        if (singleExpand.allowCollapse != null) {
            adapter.setAllowCollapse(singleExpand.allowCollapse);
        }
        if (singleExpand.defaultExpanded != null) {
            adapter.setDefaultExpanded(singleExpand.defaultExpanded);
        }
    }

    private void injectExpandControls(DataInjectorAdapter adapter) {
        if (expandControls == null)
            return;
        adapter.addExpandControls(expandControls);
    }

    private void injectSingleSelectionControls(DataInjectorAdapter adapter) {
        if (singleSelection == null)
            return;
        adapter.setSingleSelectionControls(singleSelection);
    }
}
