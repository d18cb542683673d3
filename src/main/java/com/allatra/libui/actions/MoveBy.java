/*
 * Builds a TranslationAnimation that shifts the view by relative amounts read from "dx", "dy",
 * "right" and "bottom". It plays the animation on the target with the action's duration and
 * interpolator and reports completion from the animation's end listener.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.TranslationAnimation;
import com.allatra.libui.views.view.DimensionUnit;

import rx.functions.Action0;

public class MoveBy extends BaseAction {

    @SerializedName("dx")
    public DimensionUnit x;

    @SerializedName("dy")
    public DimensionUnit y;

    @SerializedName("right")
    public DimensionUnit r;

    @SerializedName("bottom")
    public DimensionUnit b;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Fields missing from the JSON stay null and are passed to the builder as they are.
        TranslationAnimation animation = new TranslationAnimation.Builder(target.view())
            .byX(x)
            .byY(y)
            .byR(r)
            .byB(b)
            .build();
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // Completion is reported only when the animation ends; containers wait for this before
        // moving on.
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        // The animation is started through the target rather than directly on the view.
        target.playAnimation(animation);
    }
}
