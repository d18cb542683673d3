/*
 * Adds an inverse to the accelerating curve y = t^(2·factor), keeping its own copy of the factor
 * because the inverse needs it.
 */
package com.allatra.libui.actions.interpolators;

import android.view.animation.AccelerateInterpolator;

public class AccelerateInverseInterpolator extends AccelerateInterpolator implements InverseInterpolator {

    private final float mFactor;

    public AccelerateInverseInterpolator() {
        mFactor = 1.0f;
    }

    public AccelerateInverseInterpolator(float factor) {
        super(factor);
        mFactor = factor;
    }

    @Override
    public float inverse(float input) {
        // With factor 1 the curve is t², so an output of 0.25 maps back to 0.5.
        return (float) Math.pow(input, 1.0f / (2.0f * mFactor));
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
