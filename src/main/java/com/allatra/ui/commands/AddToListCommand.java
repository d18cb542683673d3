/*
 * Inserts new items into a recycler list found by id, working on a copy of the adapter's data and
 * handing the finished list back with setItems. Items keyed by index go in first, then the toStart
 * items at the front, then the toEnd items at the back. The indexes therefore refer to the list as
 * it was before the other two groups were added.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.functions.Action0;

public class AddToListCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String targetId;

    @SerializedName("byIndex")
    public Map<String, RecyclerItem> byIndex;

    @SerializedName("toStart")
    public List<RecyclerItem> toStart;

    @SerializedName("toEnd")
    public List<RecyclerItem> toEnd;

    @Override
    public void perform(Screen screen, Action0 action) {
        PercentRecyclerView recyclerView = (PercentRecyclerView) screen.getRegistry().get(targetId);
        DataInjectorAdapter adapter = (DataInjectorAdapter) recyclerView.getAdapter();

        List<RecyclerItem> items = new ArrayList<>(adapter.getData());

        if (byIndex != null) {
            // Indexes are applied from highest to lowest so that each insert leaves lower
            // positions unshifted: with [A,B,C] and keys 1→X, 2→Y, Y goes in at 2, then X at 1,
            // giving [A,X,B,Y,C]. A key that isn't an integer, or one past the list size, throws.
            Map<Integer, RecyclerItem> sortedMap = new TreeMap<>(Collections.reverseOrder());

            for (Map.Entry<String, RecyclerItem> entry : byIndex.entrySet()) {
                sortedMap.put(Integer.parseInt(entry.getKey()), entry.getValue());
            }

            for (Map.Entry<Integer, RecyclerItem> entry : sortedMap.entrySet()) {
                RecyclerItem item = new RecyclerItem();
                item.merge(entry.getValue());
                items.add(entry.getKey(), item);
            }
        }

        if (toStart != null) {
            // Reverse to start needed because add at top.
            Collections.reverse(toStart);
            for (RecyclerItem model : toStart) {
                RecyclerItem item = new RecyclerItem();
                item.merge(model);
                items.add(0, item);
            }
            // Reversing back leaves the command's list in its received order; with toStart [P,Q]
            // the inserts were Q then P at position 0, giving [P,Q,...].
            Collections.reverse(toStart);
        }

        if (toEnd != null) {
            for (RecyclerItem model : toEnd) {
                RecyclerItem item = new RecyclerItem();
                item.merge(model);
                items.add(item);
            }
        }

        adapter.setItems(items);

        action.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
