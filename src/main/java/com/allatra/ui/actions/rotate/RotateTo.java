/*
 * Rotates the target view to an absolute angle in degrees with its ViewPropertyAnimator, after
 * injecting the pivot, and calls onPerformed when the animator ends.
 */
package com.allatra.ui.actions.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class RotateTo extends AbsRotate {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        injectPivot(target.view());

        target
                .view()
                .animate()
                .rotation(angle)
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
