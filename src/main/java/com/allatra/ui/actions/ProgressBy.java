/*
 * Advances a ProgressBar by a fraction of its maximum. dProgress times the maximum is added to the
 * current progress, and a ProgressAnimation from the current value to that target plays with this
 * step's duration and interpolator.
 */
package com.allatra.ui.actions;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ProgressAnimation;

import rx.functions.Action0;

public class ProgressBy extends BaseAction {
    @SerializedName("dProgress")
    public float dProgress;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        if (Assertions.assertInstanceOf(animationTarget.view(), ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) animationTarget.view();
        int from = progressBar.getProgress();
        // For example, max 100, progress 30 and dProgress 0.25 give 25 plus 30, which is 55; the
        // cast truncates the product toward zero.
        int to = (int) (progressBar.getMax() * dProgress) + from;

        ProgressAnimation progressAnimation = new ProgressAnimation(progressBar, from, to);
        progressAnimation.setDuration(getDuration());
        progressAnimation.setInterpolator(getInterpolator());
        progressAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());

        animationTarget.playAnimation(progressAnimation);
    }
}
