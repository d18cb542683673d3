/*
 * Maps an interpolator name to an Android Interpolator and passes the optional rate to the curves
 * that take one. The ease-in, ease-out and AccelerateDecelerate names come back as inverse-capable
 * subclasses, and the rest as framework classes. Unknown names are reported through
 * Assertions.fail and then get a linear curve.
 */
package com.allatra.libui.actions.interpolators;

import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.allatra.commons.utils.assertions.Assertions;

public class InterpolatorFactory {

    public static Interpolator create(InterpolatorData data) {
        // Switching on a null type throws a NullPointerException, and the names are
        // case-sensitive, so "linear" counts as unknown.
        switch (data.type) {
            case "Linear":
            // "Undefined" shares the constant-speed linear curve.
            case "Undefined":
                return new LinearInterpolator();

            case "Accelerate":
            // EaseIn is only another name for Accelerate, just as EaseOut is for Decelerate.
            case "EaseIn":
                // A null rate uses the no-argument constructor with its factor of 1; a rate of 2
                // gives a t⁴ curve.
                if (data.rate == null) {
                    return new AccelerateInverseInterpolator();
                }

                return new AccelerateInverseInterpolator(data.rate);

            case "Decelerate":
            case "EaseOut":
                if (data.rate == null) {
                    return new DecelerateInverseInterpolator();
                }

                return new DecelerateInverseInterpolator(data.rate);

            case "AccelerateDecelerate":
                return new AccelerateDecelerateInverseInterpolator();

            case "Bounce":
                return new BounceInterpolator();

            case "Anticipate":
                if (data.rate == null) {
                    return new AnticipateInterpolator();
                }

                return new AnticipateInterpolator(data.rate);

            case "Overshoot":
                if (data.rate == null) {
                    return new OvershootInterpolator();
                }

                return new OvershootInterpolator(data.rate);

            case "AnticipateOvershoot":
                if (data.rate == null) {
                    return new AnticipateOvershootInterpolator();
                }

                return new AnticipateOvershootInterpolator(data.rate);
        }

        // If fail returns, the caller still gets linear motion.
        Assertions.fail("Unknown interpolator type %s", data.type);

        return new LinearInterpolator();
    }
}
