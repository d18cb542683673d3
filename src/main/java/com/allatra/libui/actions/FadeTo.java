/*
 * Fades the view's alpha to the "opacity" value through the view's ViewPropertyAnimator, using the
 * action's duration and interpolator. onPerformed is called from the animator's end callback.
 */
package com.allatra.libui.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class FadeTo extends BaseAction {

    @SerializedName("opacity")
    public float alpha;

    @Override
    public void perform(final AnimationTarget target, final Action0 onPerformed) {
        target.view().animate()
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
