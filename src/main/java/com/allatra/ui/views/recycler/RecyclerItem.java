/*
 * One row of the grouped list as read from JSON, with optional sub-items that count only while the
 * row is expanded. getSize gives the number of flat adapter rows the item occupies, which
 * GroupAdapterHelper and RecyclerItemDiff rely on. merge folds an incoming item into this one and
 * recurses into sub-items by position.
 */
package com.allatra.ui.views.recycler;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.ReflectionUtilsKt;
import com.allatra.ui.utils.DataUtils;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerItem {

    /**
     * Null counts as collapsed.
     */
    @SerializedName("expanded")
    public Boolean isExpanded;

    @SerializedName("templateId")
    public String templateId;

    @SerializedName("viewContent")
    public Map<String, ViewData> viewContent = new HashMap<>();

    @SerializedName("subItems")
    public List<RecyclerItem> subItems = new ArrayList<>();

    @SerializedName("position")
    public Integer position;

    public boolean isExpanded() {
        return isExpanded != null && isExpanded;
    }

    /**
     * Flips the state and returns the new value; a null state becomes true.
     */
    public boolean toggle() {
        return (isExpanded = !isExpanded());
    }

    public List<RecyclerItem> getSubItems() {
        return subItems;
    }

    /**
     * Collapsed gives 1; expanded with three sub-items gives 4.
     */
    public int getSize() {
        return (isExpanded() ? subItems.size() : 0) + 1;
    }

    public void merge(RecyclerItem source) {
        DataUtils.merge(this, source);
        for (Map.Entry<String, ViewData> e : source.viewContent.entrySet()) {
            if (viewContent.containsKey(e.getKey())) {
                DataUtils.merge(viewContent.get(e.getKey()), e.getValue());
            } else {
                // A key missing here gets a fresh instance of the incoming value's class; if one
                // cannot be created, the entry is skipped.
                ViewData data = ReflectionUtilsKt.createByClass(e.getValue().getClass());
                if (data != null) {
                    viewContent.put(e.getKey(), data);
                    DataUtils.merge(data, e.getValue(), false);
                }
            }
        }
        for (Map.Entry<String, ViewData> e : viewContent.entrySet()) {
            if (source.viewContent.containsKey(e.getKey()))
                DataUtils.merge(e.getValue(), source.viewContent.get(e.getKey()), false);
        }
        for (RecyclerItem subItem : source.subItems) {
            // Without an explicit position, the index in the source list is used. For example,
            // with one existing sub-item and an incoming one at position 3, slots 1 and 2 are left
            // null and slot 3 gets a new item that is then merged.
            int pos = subItem.position != null
                    ? subItem.position
                    : source.subItems.indexOf(subItem);
            // The list is extended up to the position, and an empty slot gets a new item.
            if (subItems.size() <= pos || subItems.get(pos) == null) {
                while (subItems.size() <= pos) subItems.add(null);
                subItems.set(pos, new RecyclerItem());
            }
            subItems.get(pos).merge(subItem);
        }
    }
}
