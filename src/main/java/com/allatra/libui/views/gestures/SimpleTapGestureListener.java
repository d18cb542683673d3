/*
 * Gesture listener that reports each single tap-up as handled and keeps the default behavior for
 * every other gesture.
 */
package com.allatra.libui.views.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
