/*
 * An interpolator that can map an output value back to its input and that reports the range of its
 * output.
 */
package com.allatra.libui.actions.interpolators;

import android.view.animation.Interpolator;

public interface InverseInterpolator extends Interpolator {
    float inverse(float value);

    float getInterpolationMin();
    float getInterpolationMax();
}
