/*
 * Touch listener that forwards every touch event to one SwipeGestureProxy built for the given view
 * and returns its result. getSwipe exposes that proxy so swipe listeners can be registered.
 */
package com.allatra.ui.views.gestures;

import android.view.MotionEvent;
import android.view.View;

public class GestureProxy implements View.OnTouchListener {
    private final SwipeGestureProxy swipeListener;

    public GestureProxy(View aView) {
        swipeListener = new SwipeGestureProxy(aView);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        return swipeListener.onTouch(v, event);
    }

    public SwipeGestureProxy getSwipe() {
        return swipeListener;
    }
}
