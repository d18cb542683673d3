/*
 * An Interpolator that can map an output back to its input and report its output range.
 */
package com.allatra.ui.actions.interpolators;

import android.view.animation.Interpolator;

public interface InverseInterpolator extends Interpolator {
    float inverse(final float input);

    float getInterpolationMax();

    float getInterpolationMin();
}
