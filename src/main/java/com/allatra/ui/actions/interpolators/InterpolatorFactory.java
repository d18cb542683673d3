/*
 * Maps an InterpolatorData to an Android Interpolator by its type name. EaseIn and EaseOut are
 * aliases for Accelerate and Decelerate, and Undefined is an alias for Linear. The accelerate,
 * decelerate and accelerate-decelerate curves use the inverse-capable subclasses so outputs can be
 * mapped back to time. A given rate goes to the constructor of the curves that take one; otherwise
 * the defaults apply.
 */
package com.allatra.ui.actions.interpolators;

import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.allatra.commons.utils.assertions.Assertions;

public class InterpolatorFactory {
    public static Interpolator create(final InterpolatorData interpolatorData) {
        switch (interpolatorData.type) {
            case "Accelerate":
            case "EaseIn":
                // Rate becomes the acceleration factor: rate 2 gives a t⁴ curve, and null keeps
                // factor 1.
                return interpolatorData.rate == null ? new AccelerateInverseInterpolator() : new AccelerateInverseInterpolator(interpolatorData.rate);

            case "Decelerate":
            case "EaseOut":
                return interpolatorData.rate == null ? new DecelerateInverseInterpolator() : new DecelerateInverseInterpolator(interpolatorData.rate);
            case "AccelerateDecelerate":
                // Rate is ignored because this curve takes no parameter.
                return new AccelerateDecelerateInverseInterpolator();

            case "AnticipateOvershoot":
                // For the anticipate and overshoot kinds, rate is passed as the tension argument.
                return interpolatorData.rate == null ? new AnticipateOvershootInterpolator() : new AnticipateOvershootInterpolator(interpolatorData.rate);

            case "Anticipate":
                return interpolatorData.rate == null ? new AnticipateInterpolator() : new AnticipateInterpolator(interpolatorData.rate);
            case "Overshoot":
                return interpolatorData.rate == null ? new OvershootInterpolator() : new OvershootInterpolator(interpolatorData.rate);

            case "Bounce":
                return new BounceInterpolator();

            case "Undefined":
            case "Linear":
                return new LinearInterpolator();
            default:
                // If Assertions.fail returns, the break leads to the linear curve below, so an
                // unknown name still yields linear motion.
                Assertions.fail("Unknown interpolator type %s", interpolatorData.type);
                break;
        }
        return new LinearInterpolator();
    }
}
