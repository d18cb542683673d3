/*
 * A RecyclerView adapter that builds item views from named templates and fills them with each
 * item's view data, over a grouped list whose top-level items can expand to show sub-items. View
 * types are indexes into the template id list. GroupAdapterHelper maps flat adapter positions to
 * {group, child} pairs and back. Expansion, optionally one group at a time, and single-choice
 * check boxes are wired on every bind from state held in the adapter, so rebinding restores them.
 * setItems merges partial updates into the current list and dispatches a DiffUtil result;
 * templates must be set before items, because view types are looked up in the template list.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.checkbox.ImageCheckBox;
import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentParentListener;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import timber.log.Timber;

public class DataInjectorAdapter extends RecyclerView.Adapter<DataInjectorAdapter.RegistryViewHolder> implements PercentParentListener {

    private PercentHelper percentHelper = new PercentHelper();
    /**
     * Template view data keyed by template id, used both to build and to re-apply each row.
     */
    private Map<String, ViewData> templates = new HashMap<>();
    /**
     * The order of these ids fixes the view type numbers; setTemplates rebuilds it from the map's
     * keys.
     */
    private List<String> templateIds = new ArrayList<>();
    private List<RecyclerItem> data = new ArrayList<>();
    /**
     * Per template id, the ids of views whose click toggles expansion; templates without an entry
     * use the whole row.
     */
    private Map<String, List<String>> expandControls = new HashMap<>();
    private boolean isSingleExpand = false;
    /**
     * Top-level index of the expanded group in single-expand mode; -1 or any out-of-range value
     * means no group is expanded.
     */
    private int expanded = 0;
    private boolean allowCollapse = true;
    private List<SingleSelection> singleSelection = new ArrayList<>();
    /**
     * Keyed by templateId joined with viewId; each value is the selected {group, child} pair, or
     * {-1, -1} for none.
     */
    private Map<String, int[]> selected = new HashMap<>();
    /**
     * Receives the pixel amount computed in scrollItemToTopIfNeeded.
     */
    private final Action1<Integer> scrollDelegate;
    /**
     * Last size reported through onSizeChanged, used for percent layout and scroll math; zero
     * until the first report.
     */
    private int parentW;
    private int parentH;

    public DataInjectorAdapter(Action1<Integer> scrollDelegate) {
        this.scrollDelegate = scrollDelegate;
    }

    @Override
    public RegistryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        long startTime = System.nanoTime();
        // The view type is an index into templateIds, mapped back here to the template id.
        ViewData viewData = templates.get(templateIdByIndex(type));
        // The registry collects the built views by id so each bind can find them without searching
        // the hierarchy.
        ViewRegistry viewRegistry = new ViewRegistry();

        Screen screen = (Screen) parent.getTag(R.integer.screen);
        View view = HierarchyBuilder.buildView(parent.getContext(), parent, false, viewData, screen, viewRegistry);

        long time = System.nanoTime() - startTime;
        Timber.d("onCreateViewHolder %s in %sMS", templateIdByIndex(type), LogUtils.nanosToReadable(time));

        return new RegistryViewHolder(view, viewRegistry);
    }

    @Override
    public void onBindViewHolder(RegistryViewHolder holder, int position) {
        long startTime = System.nanoTime();

        RecyclerItem item = GroupAdapterHelper.getDataAt(data, position);
        ViewData template = templates.get(item.templateId);

        int[] realPosition = GroupAdapterHelper.getRelativePosition(data, position);
        // The template is applied before the item's own data, so item values override template
        // values on the same view.
        UIUtils.applyRecursively(holder.registry, holder.itemView, template);

        for (Map.Entry<String, View> entry : holder.registry.entrySet()) {
            ViewData viewData = item.viewContent.get(entry.getKey());
            // Views with no content for this item keep the values the template just applied.
            if (viewData == null) {
                continue;
            }

            viewData.injectData(null, entry.getValue());
        }

        {
            // With no configured controls the whole row toggles expansion; otherwise each listed
            // view does.
            if (expandControls.get(item.templateId) == null) {
                setupExpandClick(holder, holder.itemView, item, realPosition);
            } else {
                List<String> strings = expandControls.get(item.templateId);
                for (String s : strings) {
                    setupExpandClick(holder, holder.registry.get(s), item, realPosition);
                }
            }
        }

        // Only selections whose templateId contains this item's template id are wired to this row.
        for (SingleSelection selection : singleSelection) {
            if (!selection.templateId.contains(item.templateId)) {
                continue;
            }

            setupSingleSelection(holder.registry.get(selection.viewId), selection, realPosition);
        }

        // Child sizes are recomputed on every bind from the last known parent size.
        percentHelper.calculateChildParams(parentW, parentH, holder.itemView);
        LibCommonsCore.getPerformanceCore().onStat(4, System.nanoTime() - startTime);
    }

    @Override
    public int getItemViewType(int position) {
        // An id missing from templateIds yields -1.
        return templateIndexById(GroupAdapterHelper.getDataAt(data, position).templateId);
    }

    @Override
    public int getItemCount() {
        return GroupAdapterHelper.getItemsCount(data);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        parentW = w;
        parentH = h;
    }

    public void setSingleExpand(boolean singleExpand) {
        isSingleExpand = singleExpand;
    }

    public void setDefaultExpanded(int expanded) {
        this.expanded = expanded;
    }

    public void setAllowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
    }

    public void setTemplates(Map<String, ViewData> templates) {
        this.templates = templates;
        // View type numbers follow this key order, so replacing the templates can renumber types.
        this.templateIds = new ArrayList<>(templates.keySet());
    }

    public void addExpandControls(Map<String, List<String>> controls) {
        expandControls.putAll(controls);
    }

    public void setSingleSelectionControls(List<SingleSelection> singleSelections) {
        singleSelection.clear();
        singleSelection.addAll(singleSelections);

        // A key that already has a selection keeps it, so calling this again does not reset what
        // the user picked.
        for (SingleSelection selection : singleSelections) {
            String key = selection.templateId + selection.viewId;
            if (selected.containsKey(key)) {
                continue;
            }

            // A null default means nothing is selected. A list gives the group and then the child,
            // with a missing group becoming 0 and a missing child -1: [3] gives {3, -1} and []
            // gives {0, -1}.
            if (selection.defaultSelection == null) {
                selected.put(key, new int[]{-1, -1});
            } else {
                int[] defaultSelection = {0, -1};
                if (selection.defaultSelection.size() >= 1) {
                    defaultSelection[0] = selection.defaultSelection.get(0);
                }

                if (selection.defaultSelection.size() >= 2) {
                    defaultSelection[1] = selection.defaultSelection.get(1);
                }

                selected.put(key, defaultSelection);
            }
        }
    }

    public void setItems(List<RecyclerItem> items) {
        // On the first load the items form the full list. After that, each item is a partial
        // update merged by its position into copies of the current items.
        if (!data.isEmpty()) {
            items = normalizeData(items);
        }

        // The diff is computed against the old list, which is kept aside when data is replaced.
        List<RecyclerItem> oldData = data;
        data = items;

        // Expanded flags are settled before the diff is computed, so updates and rebinds see them.
        normalizeSingleExpand();
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RecyclerItemDiff(oldData, data));
        diff.dispatchUpdatesTo(this);
    }

    public List<RecyclerItem> getData() {
        return data;
    }

    public void normalizeSingleExpand() {
        // Only single-expand mode forces the stored index; otherwise each item's own expanded flag
        // is kept.
        if (!isSingleExpand) {
            return;
        }

        // Every group is collapsed first, so at most the one at the stored index ends up expanded;
        // an out-of-range index leaves all groups collapsed.
        for (RecyclerItem item : data) {
            item.isExpanded = false;
        }

        if (expanded < 0 || expanded >= data.size()) {
            return;
        }

        data.get(expanded).isExpanded = true;
    }

    private void setupSingleSelection(View view, SingleSelection selection, int[] realPosition) {
        if (Assertions.assertInstanceOf(view, ImageCheckBox.class)) {
            return;
        }

        String key = selection.templateId + selection.viewId;
        ImageCheckBox imageCheckBox = (ImageCheckBox) view;
        // The listener is cleared before setChecked, so restoring the state on bind does not run
        // the handler left from a previous item.
        imageCheckBox.setCheckWillChangeListener(null);

        int[] selectedPosition = selected.get(key);
        // The box is checked exactly when this row's {group, child} equals the stored selection.
        if (realPosition[0] == selectedPosition[0] && realPosition[1] == selectedPosition[1]) {
            imageCheckBox.setChecked(true);
        } else {
            imageCheckBox.setChecked(false);
        }

        imageCheckBox.setCheckWillChangeListener((checkBox, isChecked) -> {
            // Returns false to refuse unchecking when deselection is not allowed.
            if (!selection.allowDeselection && !isChecked) {
                return false;
            }

            // deselect old item
            int[] oldSelected = selected.get(key);
            int[] newSelected = new int[]{-1, -1};

            if (isChecked) {
                // The row's own position array is stored as the selection.
                newSelected = realPosition; // select new item
            }

            selected.put(key, newSelected);

            // Both the previous and the new row are rebound, so the old box unchecks and the new
            // one checks; the stored pairs are turned back into adapter positions.
            notifyItemChanged(GroupAdapterHelper.getAbsolutePosition(data, oldSelected));
            notifyItemChanged(GroupAdapterHelper.getAbsolutePosition(data, realPosition));

            return true;
        });
    }

    private void setupExpandClick(RegistryViewHolder holder, View controlView, RecyclerItem item, int[] realPosition) {
        // The listener is cleared first so a recycled view drops the previous item's toggle; items
        // without sub-items get no click handler.
        controlView.setOnClickListener(null);

        if (item.getSubItems().size() > 0) {
            controlView.setOnClickListener(clickedView -> toggle(item, realPosition, holder));
        }
    }

    private List<RecyclerItem> normalizeData(List<RecyclerItem> items) {
        // Fresh copies are built by merging, so the diff compares the old objects against new ones
        // instead of seeing the same changed instances on both sides.
        List<RecyclerItem> normalized = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            RecyclerItem item = new RecyclerItem();
            item.merge(data.get(i));
            normalized.add(item);
        }

        for (RecyclerItem item : items) {
            // An item is merged only when the position check passes. Its position indexes the
            // current list, so updates can change existing items but cannot append new ones.
            if (Assertions.assertNonNull(item.position)) {
                continue;
            }

            normalized.get(item.position).merge(item);
        }

        return normalized;
    }

    private int templateIndexById(String id) {
        return templateIds.indexOf(id);
    }

    private String templateIdByIndex(int index) {
        return templateIds.get(index);
    }

    private void toggle(RecyclerItem item, int[] realPosition, RegistryViewHolder holder) {
        if (!isSingleExpand) {
            // Without single-expand, each item opens and closes on its own.
            performToggle(item, realPosition, holder);
        } else {
            different:
            {
                // Clicking the group that is already expanded falls through to the collapse path
                // below.
                if (realPosition[0] == expanded) {
                    break different;
                }

                if (expanded >= 0 && expanded < data.size()) {
                    // The old group is collapsed before the clicked one expands, so the clicked
                    // item's adapter position is computed after the old sub-items are gone. For
                    // example, with group 2 open and group 5 clicked, group 2 closes, group 5
                    // opens, and expanded becomes 5.
                    performToggle(data.get(expanded), new int[]{expanded, -1}, holder);
                }

                performToggle(item, realPosition, holder);
                expanded = realPosition[0];
                return;
            }

            // With collapsing disallowed, clicking the open group does nothing, so one group
            // always stays open.
            if (!allowCollapse) {
                return;
            }

            performToggle(item, realPosition, holder);
            expanded = -1;
        }
    }

    private void performToggle(RecyclerItem item, int[] realPosition, RegistryViewHolder holder) {
        // A true result from toggle is treated as expanded, and the sub-items are inserted right
        // after the item: an item at 4 with 3 sub-items inserts positions 5 to 7.
        int absolutePosition = GroupAdapterHelper.getAbsolutePosition(data, realPosition);
        if (item.toggle()) {
            notifyItemRangeInserted(absolutePosition + 1, item.getSubItems().size());
            // The scroll check is posted 750 ms later on this thread's looper instead of running
            // during the insertion.
            new Handler().postDelayed(() -> scrollItemToTopIfNeeded(item, holder), 750);
        } else {
            notifyItemRangeRemoved(absolutePosition + 1, item.getSubItems().size());
        }
    }

    private void scrollItemToTopIfNeeded(RecyclerItem item, RegistryViewHolder holder) {
        PointF pixelPositionInParent = UIUtils.getPixelPositionInParent(holder.itemView);

        float position = pixelPositionInParent.y;
        // Heights come from the templates' h sizes converted against the parent height, not from
        // measured views.
        float itemHeight = templates.get(item.templateId).h.getSizeInPixel(holder.context, parentH);

        float otherViewHeight = 0;
        for (RecyclerItem subItem : item.getSubItems()) {
            otherViewHeight += templates.get(subItem.templateId).h.getSizeInPixel(holder.context, parentH);
        }

        // Nothing scrolls when the item and all its sub-items already fit below the item's current
        // top.
        if ((position + itemHeight + otherViewHeight) <= parentH) {
            return;
        }

        // A group taller than the parent is scrolled by its top position. Otherwise the delta
        // centers it: with parentH 1000, top 800, item 100 and sub-items 300, the delta is 800 -
        // (1000 - 400) / 2 = 500.
        if ((itemHeight + otherViewHeight) >= parentH) {
            scrollDelegate.call((int) position);
        } else {
            int delta = (int) (position - (parentH - itemHeight - otherViewHeight) / 2);

            scrollDelegate.call(delta);
        }
    }

    /**
     * Pairs a row view with the registry of its views by id, filled when the row is built and read
     * on every bind; the context is kept for size conversion.
     */
    public class RegistryViewHolder extends RecyclerView.ViewHolder {

        final Context context;
        final ViewRegistry registry;

        public RegistryViewHolder(View itemView, ViewRegistry registry) {
            super(itemView);
            context = itemView.getContext();
            this.registry = registry;
        }
    }
}
