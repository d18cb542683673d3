/*
 * Moves a ProgressBar to a fraction of its maximum. A ProgressAnimation runs from the current
 * progress to progress times the maximum, with this step's duration and interpolator.
 */
package com.allatra.ui.actions;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ProgressAnimation;

import rx.functions.Action0;

public class ProgressTo extends BaseAction {
    @SerializedName("progress")
    public float progress;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        if (Assertions.assertInstanceOf(animationTarget.view(), ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) animationTarget.view();
        int from = progressBar.getProgress();
        // The target is absolute: max 100 and progress 0.4 give 40 whatever the current value. The
        // cast truncates, so 0.999 of 100 gives 99.
        int to = (int) (progressBar.getMax() * progress);

        ProgressAnimation progressAnimation = new ProgressAnimation(progressBar, from, to);
        progressAnimation.setDuration(getDuration());
        progressAnimation.setInterpolator(getInterpolator());
        progressAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());

        animationTarget.playAnimation(progressAnimation);
    }
}
