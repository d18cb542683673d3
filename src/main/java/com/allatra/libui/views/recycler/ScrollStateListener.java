/*
 * Lets an adapter receive scroll-state changes; PercentRecyclerView registers the forwarding
 * listener in setAdapter.
 */
package com.allatra.libui.views.recycler;

import android.support.v7.widget.RecyclerView;

public interface ScrollStateListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
