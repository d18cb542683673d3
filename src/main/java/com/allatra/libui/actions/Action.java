/*
 * Defines the contract for animation steps: perform runs against an AnimationTarget and calls a
 * completion callback, while duration and interpolator settings can be read and written so that
 * container actions can rescale and reshape their children. The nested source-retained annotation
 * types group the string constants used for action type names and interpolator names; they exist
 * only in source, but their constants compile into callers. Containers such as Sequence and Repeat
 * chain their next step from the completion callback.
 */
package com.allatra.libui.actions;

import android.view.animation.Interpolator;

import com.allatra.libui.actions.interpolators.InterpolatorData;
import com.allatra.libui.animation.AnimationTarget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.functions.Action0;

public interface Action {

    /**
     * Names for the serialized "type" field; BaseAction starts every action with
     * ActionTypeUndefined.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {
        String ActionTypeUndefined = "";
        String ActionTypeNop = "Nop";
        String ActionTypeCallFunc = "CallFunc";
        String ActionTypeSequence = "Sequence";
        String ActionTypeSpawn = "Spawn";
        String ActionTypeRepeat = "Repeat";
        String ActionTypeCyclic = "Cyclic";
        String ActionTypeSetPosition = "SetPosition";
        String ActionTypeScaleTo = "ScaleTo";
        String ActionTypeScaleBy = "ScaleBy";
        String ActionTypeRotateTo = "RotateTo";
        String ActionTypeRotateBy = "RotateBy";
        String ActionTypeMoveTo = "MoveTo";
        String ActionTypeMoveBy = "MoveBy";
        String ActionTypeFadeTo = "FadeTo";
        String ActionTypeFadeOut = "FadeOut";
        String ActionTypeFadeIn = "FadeIn";
        String ActionTypeTintTo = "TintTo";
        String ActionTypeTintBy = "TintBy";
        String ActionTypeElevateTo = "ElevateTo";
        String ActionTypeElevateBy = "ElevateBy";
        String ActionTypeSpriteSheetAnimation = "SpriteSheetAnimation";
        String ActionTypeProgressTo = "ProgressTo";
        String ActionTypeProgressBy = "ProgressBy";
        String ActionTypeResizeTo = "ResizeTo";
        String ActionTypeResizeBy = "ResizeBy";
        String ActionTypeCounter = "Counter";
    }

    /**
     * Names for interpolator kinds; BaseAction's default InterpolatorData is built with
     * InterpolatorTypeUndefined.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface InterpolatorType {
        String InterpolatorTypeUndefined = "Undefined";
        String InterpolatorTypeLinear = "Linear";
        String InterpolatorTypeAccelerate = "Accelerate";
        String InterpolatorTypeDecelerate = "Decelerate";
        String InterpolatorTypeBounce = "Bounce";
        String InterpolatorTypeAnticipate = "Anticipate";
        String InterpolatorTypeAnticipateOvershoot = "AnticipateOvershoot";
        String InterpolatorTypeOvershoot = "Overshoot";
        String InterpolatorTypeAccelerateDecelerate = "AccelerateDecelerate";
        String InterpolatorTypeEaseIn = "EaseIn";
        String InterpolatorTypeEaseOut = "EaseOut";
    }

    /**
     * onPerformed is how containers learn that this step has finished, and they start the next
     * child only from it, so an implementation that never calls it stalls the chain.
     */
    void perform(AnimationTarget target, Action0 onPerformed);

    /**
     * BaseAction implements this by passing a no-op callback to the two-argument form.
     */
    void perform(AnimationTarget target);

    /**
     * LogicalAction overrides this to rescale children proportionally rather than store a value.
     */
    void setDuration(long millis);

    long getDuration();

    /**
     * In BaseAction, a shared interpolator, when set, takes precedence over one built from the
     * interpolator data.
     */
    Interpolator getInterpolator();

    InterpolatorData getInterpolatorData();

    void setInterpolatorData(InterpolatorData interpolatorData);

    /**
     * LogicalAction installs a SharedInterpolator here to give each child its slice of the
     * parent's curve.
     */
    void setSharedInterpolator(Interpolator interpolator);

    Interpolator getSharedInterpolator();
}
