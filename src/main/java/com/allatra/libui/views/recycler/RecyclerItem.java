/*
 * One row of a two-level list parsed from JSON. It holds view content keyed by id, a template id,
 * sub-items, an optional position among its siblings and an expanded flag. getSize gives the
 * number of rows it fills, and merge folds another item into this one, recursing into sub-items by
 * position.
 */
package com.allatra.libui.views.recycler;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.utils.DataUtils;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerItem {

    @SerializedName("viewContent")
    public Map<String, ViewData> viewContent;

    @SerializedName("templateId")
    public String templateId;

    @SerializedName("subItems")
    public List<RecyclerItem> subItems;

    @SerializedName("position")
    public Integer position;

    @SerializedName("expanded")
    public Boolean isExpanded;

    /**
     * Gson uses this constructor, so JSON without viewContent or subItems leaves empty collections
     * that getSize and merge can iterate.
     */
    public RecyclerItem() {
        this.viewContent = new HashMap<>();
        this.subItems = new ArrayList<>();
    }

    public boolean isExpanded() {
        // A null flag counts as collapsed.
        return isExpanded != null && isExpanded;
    }

    public boolean toggle() {
        // Returns the new state; a null flag becomes true.
        if (isExpanded()) return isExpanded = false;
        return isExpanded = true;
    }

    public List<RecyclerItem> getSubItems() {
        return subItems;
    }

    public int getSize() {
        // Collapsed gives 1; expanded with 3 sub-items gives 4.
        return (isExpanded() ? subItems.size() : 0) + 1;
    }

    public void merge(RecyclerItem source) {
        DataUtils.merge(this, source);
        for (Map.Entry<String, ViewData> entry : source.viewContent.entrySet()) {
            if (viewContent.containsKey(entry.getKey())) {
                DataUtils.merge(viewContent.get(entry.getKey()), entry.getValue());
            } else {
                // A missing key gets a fresh instance of the source value's class; when
                // createByClass yields null, the entry is skipped.
                ViewData viewData = DataUtils.createByClass(entry.getValue().getClass());
                if (viewData == null) continue;
                viewContent.put(entry.getKey(), viewData);
                DataUtils.merge(viewData, entry.getValue());
            }
        }
        // Merges source content again into every key present in both maps, including keys added
        // above.
        for (Map.Entry<String, ViewData> entry : viewContent.entrySet()) {
            if (source.viewContent.containsKey(entry.getKey())) {
                DataUtils.merge(entry.getValue(), source.viewContent.get(entry.getKey()));
            }
        }
        for (RecyclerItem item : source.subItems) {
            // E.g. with 1 existing sub-item, a source sub-item at position 3 pads slots 1 to 3
            // with null, fills slot 3 with a new item and merges into it; slots 1 and 2 stay null.
            int pos = item.position != null ? item.position : source.subItems.indexOf(item);
            // The list is extended up to the position, and an empty slot gets a new item.
            if (subItems.size() <= pos || subItems.get(pos) == null) {
                while (subItems.size() <= pos) subItems.add(null);
                subItems.set(pos, new RecyclerItem());
            }
            subItems.get(pos).merge(item);
        }
    }

}
