/*
 * Binds JSON-described templates and an item list to a PercentRecyclerView through a
 * DataInjectorAdapter, reusing the view's adapter or creating and attaching one on first use. Null
 * fields leave the adapter untouched, so a partial update keeps earlier templates or items.
 */
package com.allatra.libui.views.recycler;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.ViewData;

import java.util.List;
import java.util.Map;

public class RecyclerData extends ViewData {
    @SerializedName("templates")
    public Map<String, ViewData> templates;

    @SerializedName("data")
    public List<RecyclerItem> data;

    @Override
    public void injectData(@Nullable ViewGroup parent, View target) {
        super.injectData(parent, target);
        // A true assertInstanceOf result stops before the cast.
        if (Assertions.assertInstanceOf(target, PercentRecyclerView.class)) return;
        PercentRecyclerView resultView = (PercentRecyclerView) target;
        DataInjectorAdapter adapter = getAdapter(resultView);
        injectTemplates(adapter);
        injectData(adapter);
    }

    protected DataInjectorAdapter getAdapter(PercentRecyclerView resultView) {
        DataInjectorAdapter result;
        if (resultView.getAdapter() != null) {
            // Any adapter already on the view must be a DataInjectorAdapter, or this cast throws.
            result = (DataInjectorAdapter) resultView.getAdapter();
        } else {
            // The new adapter gets a callback that smoothly scrolls the view vertically by dy
            // pixels.
            result = new DataInjectorAdapter((dy) -> resultView.smoothScrollBy(0, dy));
            resultView.setAdapter(result);
        }
        return result;
    }

    /**
     * Not called by this class's injectData; ListData calls it after applying its settings.
     */
    protected void onModifyCompleted(DataInjectorAdapter adapter) {
        adapter.normalizeSingleExpand();
    }

    private void injectData(DataInjectorAdapter adapter) {
        if (data == null) return;
        adapter.setItems(data);
    }

    private void injectTemplates(DataInjectorAdapter adapter) {
        if (templates == null) return;
        adapter.setTemplates(templates);
    }
}
