/*
 * Translates between flat adapter row positions and {item index, sub-item index} pairs, where each
 * item fills one row plus one row per sub-item while it is expanded.
 */
package com.allatra.libui.views.recycler;

import java.util.List;

class GroupAdapterHelper {
    static int getItemsCount(List<RecyclerItem> data) {
        int count = 0;
        for (RecyclerItem item : data) {
            count += item.getSize();
        }
        return count;
    }

    static RecyclerItem getDataAt(List<RecyclerItem> data, int adapterPosition) {
        int[] coords = getRelativePosition(data, adapterPosition);
        if (coords[1] == -1) {
            return data.get(coords[0]);
        }
        return data.get(coords[0]).getSubItems().get(coords[1]);
    }

    static int getAbsolutePosition(List<RecyclerItem> data, int[] relativePosition) {
        if (relativePosition[0] == -1) return -1;
        // Inverse of getRelativePosition: {1, 0} over item sizes [1, 3] gives 0 + 1 + 1 = 2.
        int result = relativePosition[1] + 1;
        for (int i = 0; i < relativePosition[0]; i++) {
            RecyclerItem current = data.get(i);
            result += current.getSize();
        }
        return result;
    }

    // Returns {item index, sub-item index}; the sub-item index is -1 for the item itself.
    static int[] getRelativePosition(List<RecyclerItem> data, int adapterPosition) {
        // Example: with sizes [1, 3], position 2 leaves pos 1 after the first item, which yields
        // {1, 0}, the first sub-item; a position at or past the total row count throws.
        int pos = adapterPosition;
        for (int i = 0; i < data.size(); i++) {
            RecyclerItem item = data.get(i);
            int delta = item.getSize();
            if (delta > pos) return new int[]{i, --pos};
            pos -= delta;
        }
        throw new IllegalStateException("Unreachable " + adapterPosition);
    }
}
