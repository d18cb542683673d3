/*
 * Adds an inverse to the decelerating curve y = 1 − (1 − t)^(2·factor), keeping its own copy of
 * the factor for that inverse.
 */
package com.allatra.libui.actions.interpolators;

import android.view.animation.DecelerateInterpolator;

public class DecelerateInverseInterpolator extends DecelerateInterpolator implements InverseInterpolator {

    private final float mFactor;

    public DecelerateInverseInterpolator() {
        mFactor = 1.0f;
    }

    public DecelerateInverseInterpolator(float factor) {
        super(factor);
        mFactor = factor;
    }

    @Override
    public float inverse(float input) {
        // With factor 1, an output of 0.75 gives 1 − 0.25^0.5 = 0.5.
        return (float) (1.0f - Math.pow(1.0f - input, 1.0f / (2.0f * mFactor)));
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
