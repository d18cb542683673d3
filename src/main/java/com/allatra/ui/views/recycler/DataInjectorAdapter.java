/*
 * Feeds a RecyclerView from a list of RecyclerItem groups whose rows are built from ViewData
 * templates. A row's view type is its template's index in templateIds, so setTemplates must run
 * before the first layout. Creating a holder builds the template hierarchy and keeps its
 * ViewRegistry. Binding applies the template style, cached StateKeeper state and the item's own
 * per-view data, then wires expand clicks and listeners. Expanding or collapsing a group inserts
 * or removes its sub-item rows directly after it.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.LogUtils;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentParentListener;
import com.allatra.ui.views.recycler.statekeeper.StateKeeper;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import rx.functions.Action1;

import timber.log.Timber;

public class DataInjectorAdapter extends RecyclerView.Adapter<DataInjectorAdapter.RegistryViewHolder> implements PercentParentListener {

    private Map<String, ViewData> templates = new HashMap<>();
    /**
     * Template ids in a fixed order; a row's view type is its index here, so replacing this list
     * changes what each view type means.
     */
    private List<String> templateIds = new ArrayList<>();
    /**
     * Top-level items only; GroupAdapterHelper derives the flat row count, which also covers the
     * sub items of expanded groups.
     */
    private List<RecyclerItem> data = new ArrayList<>();

    /**
     * Maps a template id to the registry ids of the views that toggle expansion for rows of that
     * template.
     */
    private Map<String, List<String>> expandControls = new HashMap<>();
    private boolean isSingleExpand = false;
    /**
     * Top-level index of the expanded group in single-expand mode; -1 means none, and the default
     * of 0 selects the first group.
     */
    private int expanded = 0;
    private boolean allowCollapse = true;

    private StateKeeper keeper = new StateKeeper(this);

    /**
     * Parent size reported through onSizeChanged, used for percent layout and scroll math; both
     * values stay 0 until the first report.
     */
    private int parentW;
    private int parentH;
    private PercentHelper percentHelper = new PercentHelper();

    private final Action1<Integer> scrollDelegate;

    public DataInjectorAdapter(Action1<Integer> scrollDelegate) {
        this.scrollDelegate = scrollDelegate;
    }

    @Override
    public RegistryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long start = System.nanoTime();
        // viewType is an index into templateIds, as returned by getItemViewType.
        ViewData template = templates.get(templateIdByIndex(viewType));
        ViewRegistry registry = new ViewRegistry();
        Screen screenTag = (Screen) parent.getTag(R.integer.screen);
        // The registry passed to buildView is kept in the holder, so binding can reach views by id
        // without searching the tree.
        View view = HierarchyBuilder.buildView(parent.getContext(), parent, false, template, screenTag, registry);
        long duration = System.nanoTime() - start;
        Timber.d("onCreateViewHolder %s in %sMS", templateIdByIndex(viewType), LogUtils.nanosToReadable(duration));
        return new RegistryViewHolder(view, registry);
    }

    @Override
    public void onBindViewHolder(RegistryViewHolder holder, int position) {
        long start = System.nanoTime();
        // position is a flat adapter position; GroupAdapterHelper resolves it to the header or sub
        // item shown there.
        RecyclerItem item = GroupAdapterHelper.getDataAt(data, position);
        ViewData template = templates.get(item.templateId);

        //find inner position of element considering groups expanding
        int[] relativePosition = GroupAdapterHelper.getRelativePosition(data, position);

        //Disable analytics
        UICore.INSTANCE.getEventCore().disableReporting(holder.itemView);

        //Pause listeners
        keeper.pause();

        //Apply class style
        UIUtils.applyRecursively(holder.registry, holder.itemView, template);

        //Restore state from cache
        keeper.restoreStates(holder.registry, item.templateId, relativePosition);

        //Apply user data
        for (Map.Entry<String, View> e : holder.registry.entrySet()) {
            // Views with no entry in the item's content keep only the template style and the
            // restored state.
            ViewData viewData = item.viewContent.get(e.getKey());
            if (viewData == null) {
                continue;
            }
            viewData.injectData(null, e.getValue());
        }

        //Setup clicking on expandables; a row without sub items loses a recycled row's listener
        // With no expand controls for the template, the whole row toggles. Otherwise only the
        // listed views do.
        if (expandControls.get(item.templateId) == null) {
            //If no expand controls set
            setupExpandClick(holder, holder.itemView, item, relativePosition);
        } else {
            //Make expand controls touchable
            for (String id : expandControls.get(item.templateId)) {
                View expandControl = holder.registry.get(id);
                setupExpandClick(holder, expandControl, item, relativePosition);
            }
        }

        //After we applied state and user data
        keeper.restoreStates(holder.registry, item.templateId, relativePosition);
        //Setup listeners
        keeper.setupListeners(holder.registry, item.templateId, relativePosition);

        //Enable listeners
        keeper.resume();
        UICore.INSTANCE.getEventCore().enableReporting(holder.itemView);
        // Percent sizes are resolved against the last reported parent size, which is 0 by 0 before
        // onSizeChanged is first called.
        percentHelper.calculateChildParams(parentW, parentH, holder.itemView);

        long duration = System.nanoTime() - start;
        CommonsCoreKt.getPerformanceCore().onStat(4, duration);
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerItem item = GroupAdapterHelper.getDataAt(data, position);
        return templateIndexById(item.templateId);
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

    public int[] getRelativePosition(int position) {
        return GroupAdapterHelper.getRelativePosition(data, position);
    }

    public void setSingleExpand(boolean singleExpand) {
        isSingleExpand = singleExpand;
    }

    public void setDefaultExpanded(int index) {
        expanded = index;
    }

    public void setAllowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
    }

    public void setTemplates(Map<String, ViewData> templates) {
        this.templates = templates;
        // The id order comes from the map's key set, so view types stay stable only until the next
        // call.
        this.templateIds = new ArrayList<>(templates.keySet());
    }

    public void addExpandControls(Map<String, List<String>> cExpandControls) {
        expandControls.putAll(cExpandControls);
    }

    public void setSingleSelectionControls(List<SingleSelection> controls) {
        keeper.setSingleSelectionControls(controls);
    }

    public void setItems(List<RecyclerItem> items) {
        // The diff must see the old list, which is kept aside when data is replaced.
        List<RecyclerItem> oldData = data;
        this.data = items;
        // Expansion flags are reset before the diff, so that updates and rebound rows already see
        // the single expanded group.
        normalizeSingleExpand();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RecyclerItemDiff(oldData, data));
        result.dispatchUpdatesTo(this);
    }

    public void changeItems(List<RecyclerItem> items, Set<Integer> updatedPositions, Boolean reInsert) {
        // Replaces the list without a diff; only the given flat positions, taken in the new list,
        // are notified.
        this.data = items;
        for (Integer n : updatedPositions) {
            RecyclerItem item = GroupAdapterHelper.getDataAt(items, n);
            int[] position = GroupAdapterHelper.getRelativePosition(items, n);
            // The keeper's cached state for that row is refreshed from the new item before the row
            // is rebound.
            keeper.updateStateWithData(position, item);
            if (reInsert) {
                // A removal followed by an insertion at the same position makes RecyclerView treat
                // the row as a new item rather than a changed one.
                notifyItemRemoved(n);
                notifyItemInserted(n);
            } else {
                notifyItemChanged(n.intValue());
            }
        }
    }

    public void removeItems(TreeSet<Integer> indexes) {
        List<RecyclerItem> newItems = new ArrayList<>(data);

        for (Integer index : indexes) {
            // The cast selects List.remove(int), so items are removed by top-level index rather
            // than by an equal object.
            newItems.remove((int) index);
        }
        setItems(newItems);
    }

    public List<RecyclerItem> getData() {
        return data;
    }

    public void normalizeSingleExpand() {
        if (!isSingleExpand) {
            return;
        }

        // Only top-level items carry the flag here; all are cleared first, so at most one stays
        // expanded.
        for (RecyclerItem item : data) {
            item.isExpanded = false;
        }
        // An out-of-range index, such as -1 after a collapse, leaves every group collapsed.
        if (expanded < 0 || expanded >= data.size()) {
            return;
        }
        data.get(expanded).isExpanded = true;
    }

    public void notifyItemChanged(int[] position) {
        notifyItemChanged(GroupAdapterHelper.getAbsolutePosition(data, position));
    }

    private void setupExpandClick(RegistryViewHolder holder, View target, RecyclerItem item, int[] position) {
        target.setOnClickListener(null);
        if (item.getSubItems().size() > 0) {
            // The listener captures this bind's item, position and holder, and is replaced on the
            // next bind.
            target.setOnClickListener(v -> toggle(item, position, holder));
        }
    }

    private int templateIndexById(String id) {
        return templateIds.indexOf(id);
    }

    private String templateIdByIndex(int index) {
        return templateIds.get(index);
    }

    private void toggle(RecyclerItem item, int[] position, RegistryViewHolder holder) {
        if (!isSingleExpand) {
            performToggle(item, position, holder);
        } else {
            // position[0] is the top-level group index, compared with the remembered expanded
            // group.
            if (position[0] == expanded) {
                //collapse current only if collapsing is allowed
                if (allowCollapse) {
                    performToggle(item, position, holder);
                    // With no group remembered, the next toggle only expands.
                    expanded = -1;
                }
                return;
            }
            //collapse old expanded
            if (expanded >= 0 && expanded < data.size()) {
                // The old group is collapsed first, addressed by its top-level index with -1 as
                // the sub index. This way the new group's absolute index is computed after the old
                // group's flag has flipped.
                performToggle(data.get(expanded), new int[]{expanded, -1}, holder);
            }
            performToggle(item, position, holder);
            expanded = position[0];
        }
    }

    private void performToggle(RecyclerItem item, int position[], RegistryViewHolder holder) {
        // The header's flat index is taken before toggling, and its sub rows sit directly after
        // it: a header at flat index 4 with 3 sub items inserts or removes rows 5 to 7.
        int absoluteIndex = GroupAdapterHelper.getAbsolutePosition(data, position);
        boolean expand = item.toggle();

        if (expand) {
            //because we insert new item before index, we need item after it
            notifyItemRangeInserted(absoluteIndex + 1, item.getSubItems().size());
            // The scroll check is posted 750 ms later on a Handler bound to the current thread's
            // looper, using the holder captured from the click.
            new Handler().postDelayed(() -> scrollItemToTopIfNeeded(item, holder), 750);
        } else {
            notifyItemRangeRemoved(absoluteIndex + 1, item.getSubItems().size());
        }
    }

    private void scrollItemToTopIfNeeded(RecyclerItem item, RegistryViewHolder holder) {
        float y = UIUtils.getPixelPositionInParent(holder.itemView).y;

        final ViewData itemData = templates.get(item.templateId);
        // Heights come from the templates' h values converted with parentH, not from measured
        // views.
        float height = itemData.h.getSizeInPixel(holder.context, parentH);
        float subItemsHeight = 0;
        for (RecyclerItem subItem : item.getSubItems()) {
            final ViewData subItemData = templates.get(subItem.templateId);
            subItemsHeight += subItemData.h.getSizeInPixel(holder.context, parentH);
        }
        int parentHeight = parentH;

        // Nothing to do when the header and all its sub rows already end above the parent's
        // bottom.
        if (y + height + subItemsHeight <= parentHeight) {
            return;
        }
        //when the expanded group fits, center it; otherwise scroll by its own offset
        if (!(height + subItemsHeight >= parentHeight)) {
            // Example: parent 1000, y 700, header 100, sub rows 300. The group ends at 1100 and is
            // shorter than 1000, so y becomes 700 - 300 = 400, leaving 300 above and 300 below.
            float deltaItemsHeight = (parentHeight - height - subItemsHeight) / 2f;
            y = y - deltaItemsHeight;
        }
        scrollDelegate.call((int) y);
    }


    /**
     * Non-static inner holder carrying the view registry and the context used to convert template
     * heights.
     */
    public class RegistryViewHolder extends RecyclerView.ViewHolder {
        final ViewRegistry registry;
        final Context context;

        public RegistryViewHolder(View itemView, ViewRegistry mRegistry) {
            super(itemView);
            context = itemView.getContext();
            registry = mRegistry;
        }
    }
}
