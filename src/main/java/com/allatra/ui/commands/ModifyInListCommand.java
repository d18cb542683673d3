/*
 * Merges new item data into rows of a recycler list on the screen and tells its adapter which rows
 * changed. Rows are chosen by a group, which gives explicit indexes plus a range the same data,
 * and by byIndex, which gives one item per index. Merges go into a copy of the adapter's data,
 * which is then handed back with the sorted set of changed indexes and the animate flag.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.recycler.DataInjectorAdapter;
import com.allatra.ui.views.recycler.PercentRecyclerView;
import com.allatra.ui.views.recycler.RecyclerItem;
import com.allatra.ui.views.recycler.pojo.MassModifyGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import rx.functions.Action0;

public class ModifyInListCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String targetId;

    /**
     * Stays false unless the JSON sets it.
     */
    @SerializedName("animate")
    public Boolean animate = false;

    /**
     * Keys are row indexes written as strings, such as "3", and are parsed with Integer.parseInt.
     */
    @SerializedName("byIndex")
    public Map<String, RecyclerItem> byIndex;

    @SerializedName("group")
    public MassModifyGroup group;

    @Override
    public void perform(Screen screen, Action0 onComplete) {
        PercentRecyclerView recyclerView = (PercentRecyclerView) screen.getRegistry().get(targetId);
        DataInjectorAdapter adapter = (DataInjectorAdapter) recyclerView.getAdapter();
        // Working copy of the adapter's rows that receives the merges.
        ArrayList<RecyclerItem> data = new ArrayList<>(adapter.getData());

        // The TreeSet keeps changed indexes unique and ascending.
        Set<Integer> indexes = new TreeSet<>();

        if (group != null) {
            Set<Integer> localIndexes = new TreeSet<>();
            if (group.indexes != null) Collections.addAll(localIndexes, group.indexes);
            // The range is half-open: from is raised to 0 and to is capped at the row count.
            // Example: with 5 rows, range -2..10 gives rows 0 to 4, and range 1..3 gives rows 1
            // and 2.
            if (group.range != null) {
                int from = Math.max(0, group.range.from);
                int to = Math.min(data.size(), group.range.to);
                for (int i = from; i < to; ++i) {
                    localIndexes.add(i);
                }
            }
            for (Integer index : localIndexes) {
                data.get(index).merge(group.data);
            }
            indexes.addAll(localIndexes);
        }

        // byIndex is merged after the group, so a row named in both gets the group data first and
        // then its own item.
        if (byIndex != null) {
            for (Map.Entry<String, RecyclerItem> entry : byIndex.entrySet()) {
                int index = Integer.parseInt(entry.getKey());
                indexes.add(index);
                data.get(index).merge(entry.getValue());
            }
        }

        adapter.changeItems(data, indexes, animate);

        onComplete.call();
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
