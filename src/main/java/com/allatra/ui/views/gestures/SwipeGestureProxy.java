/*
 * Turns raw touches on one view into clicks, long clicks and swipe directions. onTouch feeds each
 * event to a GestureDetector that calls back into this class. A confirmed single tap and a long
 * press are replayed on the view as performClick and performLongClick. A fling that passes the
 * distance and velocity checks becomes a direction string delivered to every registered listener.
 */
package com.allatra.ui.views.gestures;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import static com.allatra.ui.views.gestures.SwipeDirection.SwipeDirectionBottom;
import static com.allatra.ui.views.gestures.SwipeDirection.SwipeDirectionLeft;
import static com.allatra.ui.views.gestures.SwipeDirection.SwipeDirectionRight;
import static com.allatra.ui.views.gestures.SwipeDirection.SwipeDirectionTop;

public class SwipeGestureProxy extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    /**
     * Distances are in pixels between the down and up events, and velocity is in pixels per
     * second, as GestureDetector reports them.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_DISTANCE = 1000;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector gestureDetector;
    private final View view;
    private List<Action1<String>> listeners = new ArrayList<>();

    public SwipeGestureProxy(View aView) {
        gestureDetector = new GestureDetector(aView.getContext(), this);
        view = aView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent aEvent) {
        return gestureDetector.onTouchEvent(aEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes onTouch report it as consumed, so the view keeps
        // receiving the rest of the gesture; with false the detector would never see the moves or
        // flings.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent aEvent) {
        // Runs only after the double-tap timeout passes without a second tap, so the click arrives
        // slightly delayed.
        view.performClick();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent aEvent) {
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the long click is anchored at the touch point; older versions use the
            // call without coordinates.
            view.performLongClick(aEvent.getX(), aEvent.getY());
        } else {
            view.performLongClick();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());

        // A movement longer than 1000 px on either axis is rejected outright, before direction is
        // considered.
        if (distanceX > SWIPE_MAX_DISTANCE || distanceY > SWIPE_MAX_DISTANCE) {
            return false;
        }

        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);

        // The axis with the longer travel decides the direction, and equal distances go to the
        // vertical branch. For example, from (500,300) to (320,330) with velocityX 800: distanceX
        // 180 beats distanceY 30, both thresholds pass, and x decreased, so toLeft is sent.
        if (distanceX > distanceY) {
            if (velocityX > SWIPE_MIN_VELOCITY && distanceX > SWIPE_MIN_DISTANCE) {
                if (e1.getX() > e2.getX()) {
                    onSwipe(SwipeDirectionLeft);
                } else {
                    onSwipe(SwipeDirectionRight);
                }
                return true;
            }
        } else if (velocityY > SWIPE_MIN_VELOCITY && distanceY > SWIPE_MIN_DISTANCE) {
            if (e1.getY() > e2.getY()) {
                onSwipe(SwipeDirectionTop);
            } else {
                onSwipe(SwipeDirectionBottom);
            }
            return true;
        }

        // Reached when the dominant axis is too short or too slow; the other axis is not tried as
        // a fallback.
        return false;
    }

    public void addListener(Action1<String> aListener) {
        listeners.add(aListener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void onSwipe(@SwipeDirection String aDirection) {
        // Listeners are called in the order they were added; adding or clearing listeners from
        // inside a callback makes this ArrayList iteration throw ConcurrentModificationException.
        for (Action1<String> listener : listeners) {
            listener.call(aDirection);
        }
    }
}
