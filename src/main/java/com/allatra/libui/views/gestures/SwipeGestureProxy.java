/*
 * Turns touch events on a view into swipe, click and long-click actions. onTouch feeds each event
 * to a GestureDetector that calls back into this class. Flings within the distance and velocity
 * limits are reported to every registered listener as a SwipeDirection string. Taps and long
 * presses are forwarded to the view's own click handling.
 */
package com.allatra.libui.views.gestures;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SwipeGestureProxy extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    /**
     * Limits are compared directly with MotionEvent pixel coordinates and the detector's velocity,
     * without scaling for screen density.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_DISTANCE = 1000;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;
    private final View view;
    private List<Action1<String>> listeners = new ArrayList<>();

    public SwipeGestureProxy(View view) {
        gestureDetector = new GestureDetector(view.getContext(), this);
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes onTouch report the down event as handled, so the rest of the
        // gesture keeps arriving.
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The click runs only once the detector confirms a single tap rather than the start of a
        // double tap.
        view.performClick();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.performLongClick(e.getX(), e.getY());
        } else {
            view.performLongClick();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float absDiffX = Math.abs(e1.getX() - e2.getX());
        float absDiffY = Math.abs(e1.getY() - e2.getY());

        // A displacement over 1000 on either axis rejects the fling outright.
        if (absDiffX > SWIPE_MAX_DISTANCE
                || absDiffY > SWIPE_MAX_DISTANCE) {
            return false;
        }

        final float absXVelocity = Math.abs(velocityX);
        final float absYVelocity = Math.abs(velocityY);

        // The larger displacement picks the axis, and ties go to vertical. A fling from x 500 to x
        // 300 while y moves 20 takes the horizontal branch and, with speed above 100, reports
        // toLeft. If the dominant axis misses its limits, the method returns false without trying
        // the other axis.
        if (absDiffX > absDiffY) {
            if (absXVelocity > SWIPE_MIN_VELOCITY && absDiffX > SWIPE_MIN_DISTANCE) {
                if (e1.getX() > e2.getX()) {
                    onSwipe(SwipeDirection.SwipeDirectionLeft);
                } else {
                    onSwipe(SwipeDirection.SwipeDirectionRight);
                }
                return true;
            }
        } else if (absYVelocity > SWIPE_MIN_VELOCITY
                && absDiffY > SWIPE_MIN_DISTANCE) {
            if (e1.getY() > e2.getY()) {
                onSwipe(SwipeDirection.SwipeDirectionTop);
            } else {
                onSwipe(SwipeDirection.SwipeDirectionBottom);
            }
            return true;
        }
        return false;
    }

    public void addListener(Action1<String> listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void onSwipe(@SwipeDirection String direction) {
        for (Action1<String> listener : listeners) {
            // Listeners run synchronously in the order they were added, and one added twice is
            // called twice.
            listener.call(direction);
        }
    }
}
