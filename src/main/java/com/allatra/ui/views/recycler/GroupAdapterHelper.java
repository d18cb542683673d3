/*
 * Static helpers that flatten top-level RecyclerItems and their expanded sub-items into one
 * adapter index space, and convert between that flat index and a pair {group index, sub index},
 * where sub index -1 means the group row itself.
 */
package com.allatra.ui.views.recycler;

import java.util.List;

class GroupAdapterHelper {

    static int getItemsCount(List<RecyclerItem> data) {
        int size = 0;

        for (RecyclerItem item : data) {
            size += item.getSize();
        }

        return size;
    }

    static RecyclerItem getDataAt(List<RecyclerItem> data, int position) {
        int[] relativePosition = getRelativePosition(data, position);

        if (relativePosition[1] == -1) {
            return (data.get(relativePosition[0]));
        } else {
            return (data.get(relativePosition[0]).getSubItems().get(relativePosition[1]));
        }
    }

    /**
     * Inverse of getRelativePosition: with the data described there, {1, -1} gives 0 + 3 = 3, {0,
     * 1} gives 2, and group -1 gives -1.
     */
    static int getAbsolutePosition(List<RecyclerItem> data, int[] relativePosition) {
        if (relativePosition[0] == -1) {
            return -1;
        } else {
            int position = relativePosition[1] + 1;
            for (int i = 0; i < relativePosition[0]; i++) {
                position += data.get(i).getSize();
            }
            return position;
        }
    }

    /**
     * Walks the groups, subtracting each size. Example: A is expanded with two sub-items (size 3)
     * and B is collapsed (size 1). Then 0 gives {0, -1}, 2 gives {0, 1} and 3 gives {1, -1}.
     * Position 4, or any position on an empty list, throws.
     */
    static int[] getRelativePosition(List<RecyclerItem> data, int absolutePosition) {
        int position = absolutePosition;
        RecyclerItem item;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            if (item.getSize() > position) {
                return new int[] {i, position - 1};
            } else {
                position -= item.getSize();
            }
        }
        throw new IllegalStateException("Unreachable " + absolutePosition);
    }
}
