/*
 * Drives a view's uniform scale along a sequence of scale values, using calcValue from the parent
 * path animation to pick the value for each frame and applying it to both axes.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

public class ScalePathAnimation extends PathAnimation {

    private final View view;
    private final float[] scales;

    public ScalePathAnimation(View view, float scale) {
        this.view = view;
        // A two-point path from the view's current scaleX to the given scale.
        scales = new float[]{view.getScaleX(), scale};
    }

    public ScalePathAnimation(View view, float[] scales) {
        this.view = view;
        this.scales = scales;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale = calcValue(interpolatedTime, scales);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

}
