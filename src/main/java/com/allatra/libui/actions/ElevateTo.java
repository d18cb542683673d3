/*
 * Animates the view's elevation to the absolute z from JSON with an ElevateAnimation, using the
 * action's duration and interpolator, and reports completion when the animation ends.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ElevateAnimation;

import rx.functions.Action0;

public class ElevateTo extends BaseAction {

    @SerializedName("z")
    public float z;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        ElevateAnimation animation = new ElevateAnimation(target.view(), z);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
