/*
 * Strips the actions from items of a recycler list found by id, then runs the completion action.
 * Every item is cleared when indexes is null, and only the listed positions otherwise. As a
 * reaction it finds the screen from the view and answers the engine through its callback.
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
import com.allatra.ui.views.view.ViewData;

import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class ClearActionsInListCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String targetId;

    @SerializedName("indexes")
    public List<Integer> indexes;

    @Override
    public void perform(Screen screen, Action0 action) {
        PercentRecyclerView recyclerView = (PercentRecyclerView) screen.getRegistry().get(targetId);
        DataInjectorAdapter adapter = (DataInjectorAdapter) recyclerView.getAdapter();

        // The RecyclerItem objects returned by getData are changed in place, with no setItems call
        // afterwards.
        List<RecyclerItem> data = adapter.getData();
        if (indexes == null) {
            for (RecyclerItem item : data) {
                clearItem(item);
            }
        } else {
            for (int index : indexes) {
                // Each index must lie within the data list, or get throws.
                clearItem(data.get(index));
            }
        }

        action.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }

    /**
     * Clearing nulls actionName and actionData on every ViewData in the item's viewContent and
     * leaves the rest of each view's data as it was.
     */
    private void clearItem(RecyclerItem item) {
        for (ViewData viewData : item.viewContent.values()) {
            viewData.actionName = null;
            viewData.actionData = null;
        }
    }
}
