/*
 * Adds to Android's decelerate curve a way to map an output back to the input time that produced
 * it.
 */
package com.allatra.ui.actions.interpolators;

import android.view.animation.DecelerateInterpolator;

public class DecelerateInverseInterpolator extends DecelerateInterpolator implements InverseInterpolator {
    /**
     * Holds the same factor given to the parent; the no-arg constructor uses 1.
     */
    private final float mFactor;

    public DecelerateInverseInterpolator() {
        super();
        mFactor = 1.0f;
    }

    public DecelerateInverseInterpolator(final float factor) {
        super(factor);
        mFactor = factor;
    }

    @Override
    public float inverse(final float input) {
        // Undoes 1 − (1 − t)^(2·factor): with factor 1, output 0.75 gives 1 − 0.25^0.5 = 0.5.
        return (float) (1 - Math.pow(1 - input, 1 / (2 * mFactor)));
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
