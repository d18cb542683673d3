/*
 * Animates a view's elevation along a path of values via ViewCompat, with PathAnimation choosing
 * the value for each frame.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

import androidx.core.view.ViewCompat;

public class ElevateAnimation extends PathAnimation {
    private final View view;

    private final float[] paths;

    public ElevateAnimation(View view, float to) {
        super();

        this.view = view;

        this.paths = new float[2];
        // Starts from the elevation at construction time; for example, 2 to 8 gives 5 at t 0.5.
        paths[0] = ViewCompat.getElevation(view);
        paths[1] = to;
    }

    public ElevateAnimation(View view, float[] values) {
        super();

        this.view = view;
        // values is kept by reference and needs at least one element for calcValue.
        this.paths = values;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final float x = calcValue(interpolatedTime, paths);
        ViewCompat.setElevation(view, x);
    }

}
