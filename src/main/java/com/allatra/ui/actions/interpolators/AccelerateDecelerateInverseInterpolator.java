/*
 * Adds to Android's accelerate-decelerate curve a way to map an output in 0 to 1 back to its
 * input.
 */
package com.allatra.ui.actions.interpolators;

import android.view.animation.AccelerateDecelerateInterpolator;

public class AccelerateDecelerateInverseInterpolator extends AccelerateDecelerateInterpolator implements InverseInterpolator {
    @Override
    public float inverse(final float input) {
        // Solves the cosine ease for time: output 0.5 gives acos(0) = π/2, so 1 − 0.5 = 0.5.
        return (float) (1.0 - 1 / Math.PI * Math.acos(input * 2.0f - 1));
    }

    @Override
    public float getInterpolationMax() {
        return 1;
    }

    @Override
    public float getInterpolationMin() {
        return 0;
    }
}
