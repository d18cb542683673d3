/*
 * DiffUtil callback that compares two grouped item lists in flattened form. Sizes and positions
 * are flat adapter indices, resolved back to items through GroupAdapterHelper, so each lookup
 * walks the groups.
 */
package com.allatra.ui.views.recycler;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

class RecyclerItemDiff extends DiffUtil.Callback {

    private final List<RecyclerItem> oldData;
    private final List<RecyclerItem> newData;

    RecyclerItemDiff(List<RecyclerItem> oldData, List<RecyclerItem> newData) {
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
        RecyclerItem item1 = GroupAdapterHelper.getDataAt(oldData, oldItemPosition);
        RecyclerItem item2 = GroupAdapterHelper.getDataAt(newData, newItemPosition);

        // Items have no ids, so they count as the same when template, row count, expanded flag and
        // number of view entries all match. The expanded check still matters when sizes agree: an
        // expanded item with no sub-items has size 1, just like a collapsed one.
        if (!Objects.equals(item1.templateId, item2.templateId))
            return false;
        if (item1.getSize() != item2.getSize())
            return false;
        if (item1.isExpanded() != item2.isExpanded())
            return false;
        if (item1.viewContent.size() != item2.viewContent.size())
            return false;

        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        RecyclerItem item1 = GroupAdapterHelper.getDataAt(oldData, oldItemPosition);
        RecyclerItem item2 = GroupAdapterHelper.getDataAt(newData, newItemPosition);

        // Relies on the equals of the ViewData values.
        return item1.viewContent.equals(item2.viewContent);
    }
}
