/*
 * Moves the view to absolute positions. The x, y, right and bottom values feed a
 * TranslationAnimation builder, and the built animation gets this step's duration and
 * interpolator. The AnimationTarget plays it and completion is signalled when it ends.
 */
package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.TranslationAnimation;
import com.allatra.ui.views.view.DimensionUnit;

import rx.functions.Action0;

public class MoveTo extends BaseAction {
    /**
     * These fields map to the JSON names x, y, right and bottom; any of them missing from JSON
     * stays null.
     */
    @SerializedName("x")
    public DimensionUnit x;
    @SerializedName("y")
    public DimensionUnit y;

    @SerializedName("right")
    public DimensionUnit r;
    @SerializedName("bottom")
    public DimensionUnit b;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        TranslationAnimation.Builder builder = new TranslationAnimation.Builder(animationTarget.view())
                .toX(x).toY(y).toR(r).toB(b);

        TranslationAnimation translationAnimation = builder.build();
        translationAnimation.setDuration(getDuration());
        translationAnimation.setInterpolator(getInterpolator());
        translationAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());

        animationTarget.playAnimation(translationAnimation);
    }
}
