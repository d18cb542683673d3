/*
 * Adds an inverse to the framework's ease-in-out curve, turning an output in 0..1 back into its
 * input; 0.31831 is about 1/π, so 0.5 maps back to 0.5.
 */
package com.allatra.libui.actions.interpolators;

import android.view.animation.AccelerateDecelerateInterpolator;

public class AccelerateDecelerateInverseInterpolator extends AccelerateDecelerateInterpolator implements InverseInterpolator {

    @Override
    public float inverse(float input) {
        return (float) (1.0 - Math.acos(2.0f * input - 1.0f) * 0.31831);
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
