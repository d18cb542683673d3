/*
 * Animates a ProgressBar from its current progress by dProgress, which is a fraction of the bar's
 * maximum. The animation uses the action's duration and interpolator and completes when it ends.
 */
package com.allatra.libui.actions;

import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ProgressAnimation;

import rx.functions.Action0;

public class ProgressBy extends BaseAction {

    @SerializedName("dProgress")
    public float dProgress;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // When the helper returns true the method returns without calling onPerformed, so a
        // Sequence or Repeat holding this action does not advance.
        if (Assertions.assertInstanceOf(target.view(), ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) target.view();
        int start = progressBar.getProgress();
        // Example: with max 100, progress 40 and dProgress 0.25, end is 25 + 40 = 65. The cast
        // truncates, and no clamping to the maximum happens here.
        int end = (int) (progressBar.getMax() * dProgress) + start;

        ProgressAnimation animation = new ProgressAnimation(progressBar, start, end);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> onPerformed.call());
        target.playAnimation(animation);
    }
}
