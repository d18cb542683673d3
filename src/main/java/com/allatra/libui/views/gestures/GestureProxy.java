/*
 * Touch listener that hands every event to one SwipeGestureProxy built for the given view and
 * returns its result. getSwipe exposes that proxy so callers can add swipe listeners.
 */
package com.allatra.libui.views.gestures;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class GestureProxy implements View.OnTouchListener {

    private final SwipeGestureProxy swipeListener;

    public GestureProxy(View view) {
        swipeListener = new SwipeGestureProxy(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return swipeListener.onTouch(view, event);
    }

    public SwipeGestureProxy getSwipe() {
        return swipeListener;
    }

}
