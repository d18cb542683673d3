/*
 * Callback contract for reacting when a RecyclerView's scroll state changes.
 */
package com.allatra.ui.views.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollStateListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
