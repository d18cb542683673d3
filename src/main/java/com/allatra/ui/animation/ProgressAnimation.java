/*
 * Animates a ProgressBar by setting its progress on each frame to a linear blend of the two end
 * values, with the animation's interpolator shaping the time fraction.
 */
package com.allatra.ui.animation;

import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar's progress from one value to another.
 */
public class ProgressAnimation extends BaseAnimation {
    private final ProgressBar progressBar;
    private final int from;
    private final int to;

    public ProgressAnimation(ProgressBar progressBar, int from, int to) {
        super();

        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The cast truncates toward zero: going from 0 to 100 at fraction 0.505 sets 50.
        progressBar.setProgress((int) (from + interpolatedTime * (to - from)));
    }
}
