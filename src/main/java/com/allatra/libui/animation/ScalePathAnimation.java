/*
 * Scales a view uniformly along a path of keyframe scales, with PathAnimation's calcValue picking
 * the value for each time. The same value goes to both axes.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

public class ScalePathAnimation extends PathAnimation {
    private final View view;
    private final float[] scales;

    public ScalePathAnimation(View view, float to) {
        this.view = view;
        // The two-point path starts from scaleX only, so a view with a different scaleY jumps to
        // scaleX on the first frame.
        this.scales = new float[]{view.getScaleX(), to};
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
