/*
 * Scales the target view by relative width and height deltas read from JSON. It builds a
 * ScaleAnimation and lets the AnimationTarget play it.
 */
package com.allatra.libui.actions.scale;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ScaleAnimation;

import rx.functions.Action0;

public class ScaleBy extends AbsScale {

    @SerializedName("dh")
    public Float dh;
    @SerializedName("dw")
    public Float dw;

    @Override
    public void perform(AnimationTarget target, Action0 action) {
        // Any of the four Float fields may be null and is passed to the builder unchanged.
        ScaleAnimation animation = new ScaleAnimation.Builder(target.view())
                .setDeltaW(dw)
                .setDeltaH(dh)
                .setPx(px)
                .setPy(py)
                .build();
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // The completion action is bridged from the animation's end listener, so the caller
        // advances only after the scale finishes.
        animation.setAnimationEndListener(input -> action.call());
        target.playAnimation(animation);
    }
}
