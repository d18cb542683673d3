/*
 * Item touch listener that feeds touches over a child to a GestureDetector. When the detector
 * reports the event, it calls each registered listener with that child and its {item, sub-item}
 * position. It never consumes events, so scrolling and the children's own touch handling go on.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.libui.views.gestures.SimpleTapGestureListener;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action2;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final List<Action2<View, int[]>> listeners;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context) {
        listeners = new ArrayList<>();
        gestureDetector = new GestureDetector(context, new SimpleTapGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The && skips the detector for touches over empty space, so those events never reach it.
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            // The cast requires this listener to be attached to a PercentRecyclerView.
            int[] position = ((PercentRecyclerView) rv).getChildRelativePosition(childView);
            for (Action2<View, int[]> listener : listeners) {
                listener.call(childView, position);
            }
        }
        // Returning false keeps RecyclerView from routing the rest of the gesture to onTouchEvent.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void addListener(Action2<View, int[]> listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
