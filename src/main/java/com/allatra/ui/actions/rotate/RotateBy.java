/*
 * Rotates the target view by a relative angle with its ViewPropertyAnimator, taking duration and
 * interpolator from BaseAction, and calls onPerformed when the animator reports its end.
 */
package com.allatra.ui.actions.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class RotateBy extends AbsRotate {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // The pivot must be written before the animator starts, because rotation turns around it.
        // For example, a view at 30 degrees with angle 45 ends at 75.
        injectPivot(target.view());

        target
                .view()
                .animate()
                .rotationBy(angle)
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
