/*
 * Animates a view's elevation along a path of values. Each frame computes the value with
 * PathAnimation.calcValue, and ViewCompat reads and sets the elevation.
 */
package com.allatra.libui.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Transformation;

public class ElevateAnimation extends PathAnimation {

    private final View view;
    private final float[] paths;

    /**
     * The start value is the elevation read when the animation is constructed, not when playback
     * starts.
     */
    public ElevateAnimation(View view, float toElevation) {
        this.view = view;
        this.paths = new float[2];
        this.paths[0] = ViewCompat.getElevation(view);
        this.paths[1] = toElevation;
    }

    /**
     * The array is kept without copying and must hold at least one value.
     */
    public ElevateAnimation(View view, float[] paths) {
        this.view = view;
        this.paths = paths;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float elev = calcValue(interpolatedTime, paths);
        ViewCompat.setElevation(view, elev);
    }
}
