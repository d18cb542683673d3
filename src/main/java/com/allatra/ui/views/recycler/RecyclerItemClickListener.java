/*
 * Item touch listener that feeds each intercepted event under a child view to a GestureDetector.
 * When the detector reports a gesture, it calls every registered listener with the child and its
 * {group, sub-item} position. It always returns false, so scrolling and child touch handling
 * continue as usual.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.views.gestures.SimpleTapGestureListener;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action2;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final List<Action2<View, int[]>> listeners = new ArrayList<>();

    public RecyclerItemClickListener(Context c) {
        gestureDetector = new GestureDetector(c, new SimpleTapGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        if (childView != null && gestureDetector.onTouchEvent(e)) {
            // The cast requires that this listener be attached to a PercentRecyclerView.
            int[] position = ((PercentRecyclerView) rv).getChildRelativePosition(childView);
            // Listeners run in the order added; a listener added twice runs twice.
            for (Action2<View, int[]> listener : listeners) {
                listener.call(childView, position);
            }
        }

        return false;
    }

    public void addListener(Action2<View, int[]> listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
