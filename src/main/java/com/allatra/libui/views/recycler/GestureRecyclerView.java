/*
 * A percent-aware recycler view that passes item clicks to registered actions, each of which gets
 * the clicked view and an int array. The touch listener is created and attached on first use,
 * whether that first call adds or clears actions, and only once.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import rx.functions.Action2;

public class GestureRecyclerView extends PercentRecyclerView {

    private RecyclerItemClickListener clickListener = null;

    public GestureRecyclerView(Context context) {
        super(context);
    }

    public GestureRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItemClickListener(Action2<View, int[]> clickAction) {
        lazyInitClickListener();

        clickListener.addListener(clickAction);
    }

    public void clearItemClickListeners() {
        // Clearing also creates the listener, so later adds reuse the same attached instance.
        lazyInitClickListener();

        clickListener.clearListeners();
    }

    private void lazyInitClickListener() {
        // The null check keeps one touch listener attached however many times actions are added or
        // cleared.
        if (clickListener == null) {
            clickListener = new RecyclerItemClickListener(getContext());
            addOnItemTouchListener(clickListener);
        }
    }
}
