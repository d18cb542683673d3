/*
 * Defines the contract each animation step implements: a type tag, a duration, interpolator data
 * that builds an Interpolator, an optional shared interpolator, and perform methods that run the
 * step on an AnimationTarget. The nested annotations hold the string tags for step kinds and
 * interpolator curves. A caller starts a step with perform and learns that it has ended through
 * the Action0 callback. Composite steps use that callback to chain their children one after
 * another.
 */
package com.allatra.ui.actions;

import android.view.animation.Interpolator;

import com.allatra.ui.actions.interpolators.InterpolatorData;
import com.allatra.ui.animation.AnimationTarget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.functions.Action0;

public interface Action {
    /**
     * String tags for each kind of step, used as values of the serialized type field.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {
        String ActionTypeUndefined = "";
        String ActionTypeSpawn = "Spawn";
        String ActionTypeSequence = "Sequence";
        String ActionTypeMoveTo = "MoveTo";
        String ActionTypeMoveBy = "MoveBy";
        String ActionTypeResizeTo = "ResizeTo";
        String ActionTypeResizeBy = "ResizeBy";
        String ActionTypeRotateTo = "RotateTo";
        String ActionTypeRotateBy = "RotateBy";
        String ActionTypeScaleTo = "ScaleTo";
        String ActionTypeScaleBy = "ScaleBy";
        String ActionTypeFadeIn = "FadeIn";
        String ActionTypeFadeOut = "FadeOut";
        String ActionTypeFadeTo = "FadeTo";
        String ActionTypeTintTo = "TintTo";
        String ActionTypeTintBy = "TintBy";
        String ActionTypeElevateBy = "ElevateBy";
        String ActionTypeElevateTo = "ElevateTo";
        String ActionTypeProgressBy = "ProgressBy";
        String ActionTypeProgressTo = "ProgressTo";
        String ActionTypeCallFunc = "CallFunc";
        String ActionTypeNop = "Nop";
        String ActionTypeCyclic = "Cyclic";
        String ActionTypeRepeat = "Repeat";
        String ActionTypeCounter = "Counter";
        String ActionTypeSpriteSheetAnimation = "SpriteSheetAnimation";
        String ActionTypeSetPosition = "SetPosition";
    }

    /**
     * String tags for interpolator curves; BaseAction starts its interpolator data at Undefined.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface InterpolatorType {
        String InterpolatorTypeUndefined = "Undefined";
        String InterpolatorTypeLinear = "Linear";
        String InterpolatorTypeEaseIn = "EaseIn";
        String InterpolatorTypeEaseOut = "EaseOut";
        String InterpolatorTypeBounce = "Bounce";
        String InterpolatorTypeOvershoot = "Overshoot";
        String InterpolatorTypeAnticipate = "Anticipate";
        String InterpolatorTypeAnticipateOvershoot = "AnticipateOvershoot";
        String InterpolatorTypeAccelerate = "Accelerate";
        String InterpolatorTypeDecelerate = "Decelerate";
        String InterpolatorTypeAccelerateDecelerate = "AccelerateDecelerate";
    }

    String getType();

    /**
     * Composite steps override this to rescale their children instead of storing a value.
     */
    void setDuration(long value);

    long getDuration();

    Interpolator getInterpolator();

    InterpolatorData getInterpolatorData();

    void setInterpolatorData(InterpolatorData interpolatorData);

    /**
     * A shared interpolator lets a child play only its own slice of a curve that is spread across
     * a whole composite.
     */
    void setSharedInterpolator(Interpolator sharedInterpolator);

    Interpolator getSharedInterpolator();

    void perform(AnimationTarget animationTarget);

    /**
     * onPerformed runs when the step finishes, and composites start their next child from it, so a
     * step that never calls it stalls every step after it.
     */
    void perform(AnimationTarget animationTarget, Action0 onPerformed);
}
