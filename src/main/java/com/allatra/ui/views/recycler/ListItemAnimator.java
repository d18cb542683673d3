/*
 * Installed by GestureRecyclerView; returning 0 from getChangeDuration is what switches change
 * animations off, while add, remove and move keep their defaults.
 */
package com.allatra.ui.views.recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * DefaultItemAnimator with change animations disabled
 */
public class ListItemAnimator extends DefaultItemAnimator {

    @Override
    public long getChangeDuration() {
        return 0;
    }
}
