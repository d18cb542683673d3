/*
 * DiffUtil callback comparing two grouped item lists row by row, where rows are the items plus
 * their expanded sub-items. Sizes come from GroupAdapterHelper.getItemsCount, and each position is
 * resolved to its item with getDataAt. Row positions therefore depend on each item's expansion
 * state in its own list.
 */
package com.allatra.libui.views.recycler;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import java.util.List;

class RecyclerItemDiff extends DiffUtil.Callback {
    private final List<com.allatra.libui.views.recycler.RecyclerItem> oldData;
    private final List<com.allatra.libui.views.recycler.RecyclerItem> newData;

    RecyclerItemDiff(List<com.allatra.libui.views.recycler.RecyclerItem> oldData, List<com.allatra.libui.views.recycler.RecyclerItem> newData) {
        this.oldData = oldData;
        this.newData = newData;
    }

    @Override
    public int getOldListSize() {
        return GroupAdapterHelper.getItemsCount(oldData);
    }

    @Override
    public int getNewListSize() {
        return GroupAdapterHelper.getItemsCount(newData);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // No id is compared: two rows count as the same item when their template ids match (two
        // nulls match too) and their size, expansion and number of view content entries are equal.
        com.allatra.libui.views.recycler.RecyclerItem oldItem = GroupAdapterHelper.getDataAt(oldData, oldItemPosition);
        com.allatra.libui.views.recycler.RecyclerItem newItem = GroupAdapterHelper.getDataAt(newData, newItemPosition);
        if (!TextUtils.equals(oldItem.templateId, newItem.templateId)) return false;
        if (oldItem.getSize() != newItem.getSize()) return false;
        if (oldItem.isExpanded() != newItem.isExpanded()) return false;
        return oldItem.viewContent.size() == newItem.viewContent.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks this only for pairs that passed areItemsTheSame; equality rests on the
        // equals of the ViewData values.
        com.allatra.libui.views.recycler.RecyclerItem oldItem = GroupAdapterHelper.getDataAt(oldData, oldItemPosition);
        com.allatra.libui.views.recycler.RecyclerItem newItem = GroupAdapterHelper.getDataAt(newData, newItemPosition);
        return oldItem.viewContent.equals(newItem.viewContent);
    }
}
