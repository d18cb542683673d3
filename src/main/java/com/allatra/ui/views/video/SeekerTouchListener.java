/*
 * Seeks the video to the fraction of the view's width where each touch lands, and consumes every
 * touch event.
 */
package com.allatra.ui.views.video;

import android.view.MotionEvent;
import android.view.View;

public class SeekerTouchListener implements View.OnTouchListener {

    private final ExoView exoView;

    public SeekerTouchListener(ExoView exoView) {
        this.exoView = exoView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a width of 200 and x at 50, the seek goes to a quarter of the duration.
        float fract = event.getX() / v.getWidth();
        exoView.safeSeekTo((long)(exoView.safeGetDuration() * fract));
        return true;
    }
}
