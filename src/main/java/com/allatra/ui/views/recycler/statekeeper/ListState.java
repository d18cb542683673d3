/*
 * Captures a list's first visible item position and that item's pixel offset from the leading
 * padding edge, then scrolls back to them on restore.
 */
package com.allatra.ui.views.recycler.statekeeper;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.allatra.ui.views.recycler.GestureRecyclerView;
import com.allatra.ui.views.view.ViewData;

public class ListState extends ViewState<GestureRecyclerView> {
    private int position = 0;
    private int offset = 0;

    @Override
    void onStateChanged(GestureRecyclerView view) {
        if (isPaused) return;

        // Assumes the list uses a LinearLayoutManager.
        position = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();

        View child = view.getChildAt(0);
        // With no children, the position is updated but the previous offset is kept.
        if (child == null) return;

        // The offset follows the scroll axis; for example, a first child with its top at -30 and 8
        // px of top padding gives an offset of -38, which scrollToPositionWithOffset reapplies.
        switch (((LinearLayoutManager) view.getLayoutManager()).getOrientation()) {
            case LinearLayoutManager.VERTICAL:
                offset = child.getTop() - view.getPaddingTop();
                break;
            case LinearLayoutManager.HORIZONTAL:
                offset = child.getLeft() - view.getPaddingLeft();
                break;
        }
    }

    /**
     * Not gated by isPaused; if nothing was captured, the defaults of 0 and 0 scroll to the start.
     */
    @Override
    void restoreState(GestureRecyclerView view) {
        ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    @Override
    void updateState(ViewData data) {

    }
}
