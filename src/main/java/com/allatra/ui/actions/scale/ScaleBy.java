/*
 * Scales the target view by relative amounts. It builds a ScaleAnimation from the JSON deltas and
 * pivot, applies BaseAction's duration and interpolator, and plays it through the target. It calls
 * onPerformed when the animation ends.
 */
package com.allatra.ui.actions.scale;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ScaleAnimation;

import rx.functions.Action0;

public class ScaleBy extends AbsScale {
    @SerializedName("dScaleX")
    public Float dScaleX;
    @SerializedName("dScaleY")
    public Float dScaleY;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Null deltas or pivots go to the builder unchanged, so how they are treated is decided by
        // ScaleAnimation.
        ScaleAnimation animation = new ScaleAnimation
                .Builder(target.view())
                .setDeltaX(dScaleX)
                .setDeltaY(dScaleY)
                .setPx(px)
                .setPy(py)
                .build();
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        // The end callback is attached before playAnimation, so it is in place when the animation
        // starts.
        animation.setAnimationEndListener(v -> onPerformed.call());
        target.playAnimation(animation);
    }
}
