/*
 * Builds a ResizeAnimation that changes the view's size by the relative "dw" and "dh" amounts. It
 * plays the animation on the target with the action's duration and interpolator and reports
 * completion when the animation ends.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ResizeAnimation;
import com.allatra.libui.views.view.DimensionUnit;

import rx.functions.Action0;

public class ResizeBy extends BaseAction {

    @SerializedName("dw")
    public DimensionUnit deltaWidth;

    @SerializedName("dh")
    public DimensionUnit deltaHeight;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // A missing key leaves its field null, and the null is handed to the builder unchanged.
        ResizeAnimation animation = new ResizeAnimation.Builder(target.view())
            .byW(deltaWidth)
            .byH(deltaHeight)
            .build();

        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // Completion is reported only from the end listener.
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
