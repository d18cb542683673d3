/*
 * Animates a ProgressBar from its current progress to progress × max, with the action's duration
 * and interpolator, and completes when the animation ends.
 */
package com.allatra.libui.actions;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ProgressAnimation;

import rx.functions.Action0;

public class ProgressTo extends BaseAction {

    @SerializedName("progress")
    public float progress;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // When the helper returns true the method returns without calling onPerformed, so a
        // Sequence or Repeat holding this action does not advance.
        if (Assertions.assertInstanceOf(target.view(), ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) target.view();
        int start = progressBar.getProgress();
        // Example: with max 200 and progress 0.5, end is 100 whatever the current value; the cast
        // truncates and the result is not clamped.
        int end = (int) (progressBar.getMax() * progress);

        ProgressAnimation animation = new ProgressAnimation(progressBar, start, end);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
