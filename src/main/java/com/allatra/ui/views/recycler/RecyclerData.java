/*
 * Gson-bound base data for recycler views. injectData finds or creates the view's
 * DataInjectorAdapter, then hands it the templates and the items, each only when present.
 * Subclasses reuse getAdapter and call onModifyCompleted after their own settings.
 */
package com.allatra.ui.views.recycler;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.ViewData;

import java.util.List;
import java.util.Map;

public class RecyclerData extends ViewData {

    @SerializedName("data")
    public List<RecyclerItem> data;

    @SerializedName("templates")
    public Map<String, ViewData> templates;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);
        if(Assertions.assertInstanceOf(view, PercentRecyclerView.class))
            return;
        PercentRecyclerView table = (PercentRecyclerView) view;
        DataInjectorAdapter adapter = getAdapter(table);
        // Templates reach the adapter before the items that name them by templateId.
        injectTemplates(adapter);
        injectData(adapter);
    }

    /**
     * An existing adapter is assumed to be a DataInjectorAdapter. A new one gets a callback that
     * smooth-scrolls the list vertically by the given amount.
     */
    protected DataInjectorAdapter getAdapter(PercentRecyclerView list) {
        if (list.getAdapter() != null) {
            return ((DataInjectorAdapter) list.getAdapter());
        } else {
            DataInjectorAdapter adapter = new DataInjectorAdapter(dy -> list.smoothScrollBy(0, dy.intValue()));
            list.setAdapter(adapter);
            return adapter;
        }
    }

    protected void onModifyCompleted(DataInjectorAdapter adapter) {
        adapter.normalizeSingleExpand();
    }

    private void injectData(DataInjectorAdapter adapter) {
        if (data == null)
            return;
        adapter.setItems(data);
    }

    private void injectTemplates(DataInjectorAdapter adapter) {
        if (templates == null)
            return;
        adapter.setTemplates(templates);
    }
}
