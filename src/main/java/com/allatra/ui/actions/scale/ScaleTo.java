/*
 * Scales the target view to absolute factors. It builds a ScaleAnimation from the JSON scale and
 * pivot values, applies BaseAction's duration and interpolator, and plays it through the target.
 * It calls onPerformed when it ends.
 */
package com.allatra.ui.actions.scale;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ScaleAnimation;

import rx.functions.Action0;

public class ScaleTo extends AbsScale {
    @SerializedName("scaleX")
    public Float scaleX;
    @SerializedName("scaleY")
    public Float scaleY;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Null scale or pivot values reach the builder unchanged, so ScaleAnimation decides what
        // they mean.
        ScaleAnimation animation = new ScaleAnimation
                .Builder(target.view())
                .setX(scaleX)
                .setY(scaleY)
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
