/*
 * Animates the view's elevation by a relative amount. The target is the current elevation plus z,
 * played as an ElevateAnimation through the AnimationTarget with this step's duration and
 * interpolator. Completion fires when it ends.
 */
package com.allatra.ui.actions;

import androidx.core.view.ViewCompat;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ElevateAnimation;

import rx.functions.Action0;

public class ElevateBy extends BaseAction {
    @SerializedName("z")
    public float z;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        // The start value is read when the step runs, so a current elevation of 4 plus a z of 2
        // targets 6.
        float zTo = ViewCompat.getElevation(animationTarget.view()) + z;
        ElevateAnimation elevateAnimation = new ElevateAnimation(animationTarget.view(), zTo);
        elevateAnimation.setDuration(getDuration());
        elevateAnimation.setInterpolator(getInterpolator());
        elevateAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());
        animationTarget.playAnimation(elevateAnimation);
    }
}
