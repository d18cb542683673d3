/*
 * Adds to Android's accelerate curve a way to map an output back to the input time that produced
 * it.
 */
package com.allatra.ui.actions.interpolators;

import android.view.animation.AccelerateInterpolator;

public class AccelerateInverseInterpolator extends AccelerateInterpolator implements InverseInterpolator {
    /**
     * Holds the same factor given to the parent; the no-arg constructor uses 1.
     */
    private final float mFactor;

    public AccelerateInverseInterpolator() {
        super();
        mFactor = 1.0f;
    }

    public AccelerateInverseInterpolator(final float factor) {
        super(factor);
        mFactor = factor;
    }

    @Override
    public float inverse(final float input) {
        // Undoes t raised to 2·factor: with factor 1, output 0.25 gives 0.25^0.5 = 0.5.
        return (float) Math.pow(input, 1 / (2 * mFactor));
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
