/*
 * Gesture listener that reports every single tap-up as handled by returning true and leaves all
 * other gestures at their defaults.
 */
package com.allatra.ui.views.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onSingleTapUp(final MotionEvent e) {
        return true;
    }
}
