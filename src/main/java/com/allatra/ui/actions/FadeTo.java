/*
 * Fades the view to the opacity held in alpha, using the view's property animator with this step's
 * duration and interpolator. Completion is signalled from onAnimationEnd.
 */
package com.allatra.ui.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class FadeTo extends BaseAction {
    @SerializedName("opacity")
    public float alpha;

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        animationTarget.view().animate()
                .alpha(alpha)
                .setDuration(getDuration())
                .setInterpolator(getInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onPerformed.call();
                    }
                })
                .start();
    }
}
