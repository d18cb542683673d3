/*
 * Removes rows from a recycler list on the screen, chosen by explicit positions and by an
 * inclusive range, by passing their indexes to the list's adapter. A missing list completes at
 * once. As a view reaction, completion invokes the script callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.dto.IntRange;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.recycler.DataInjectorAdapter;
import com.allatra.ui.views.recycler.PercentRecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import rx.functions.Action0;

public class RemoveFromListCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("id")
    public String targetId;

    @SerializedName("range")
    public IntRange range;

    @SerializedName("positions")
    public Integer[] positions;

    @Override
    public void perform(Screen screen, Action0 onComplete) {
        PercentRecyclerView recyclerView = (PercentRecyclerView) screen.getRegistry().get(targetId);
        if (recyclerView == null) {
            onComplete.call();
            return;
        }
        DataInjectorAdapter adapter = (DataInjectorAdapter) recyclerView.getAdapter();

        // Indexes are kept unique and in descending order. Example: positions [1, 3] with range
        // 3..4 give 4, 3, 1.
        TreeSet<Integer> data = new TreeSet<>(Collections.reverseOrder());

        if (positions != null) {
            data.addAll(Arrays.asList(positions));
        }

        if (range != null) {
            // The range is inclusive and clamped to existing rows. Example: with 5 rows, range
            // 3..10 gives rows 3 and 4; with no rows, to becomes -1 and nothing is added.
            int from = Math.max(0, range.from);
            int to = Math.min(adapter.getData().size() - 1, range.to);
            for (int i = from; i <= to; ++i) {
                data.add(i);
            }
        }

        adapter.removeItems(data);

        onComplete.call();
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
