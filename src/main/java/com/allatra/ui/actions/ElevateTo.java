/*
 * Animates the view's elevation to the absolute value z through an ElevateAnimation played by the
 * AnimationTarget, using this step's duration and interpolator, and signals completion when the
 * animation ends.
 */
package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ElevateAnimation;

import rx.functions.Action0;

public class ElevateTo extends BaseAction {
    @SerializedName("z")
    public float z;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        ElevateAnimation elevateAnimation = new ElevateAnimation(animationTarget.view(), z);
        elevateAnimation.setDuration(getDuration());
        elevateAnimation.setInterpolator(getInterpolator());
        elevateAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());
        animationTarget.playAnimation(elevateAnimation);
    }
}
