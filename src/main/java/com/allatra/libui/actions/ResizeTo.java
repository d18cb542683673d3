/*
 * Builds a ResizeAnimation that sets the view's size to the absolute "w" and "h" values. It plays
 * the animation on the target with the action's duration and interpolator and reports completion
 * when the animation ends.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ResizeAnimation;
import com.allatra.libui.views.view.DimensionUnit;

import rx.functions.Action0;

public class ResizeTo extends BaseAction {

    @SerializedName("w")
    public DimensionUnit endWidth;

    @SerializedName("h")
    public DimensionUnit endHeight;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // A missing key leaves its field null, and the null is handed to the builder unchanged.
        ResizeAnimation animation = new ResizeAnimation.Builder(target.view())
            .toW(endWidth)
            .toH(endHeight)
            .build();

        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // Completion is reported only from the end listener.
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
