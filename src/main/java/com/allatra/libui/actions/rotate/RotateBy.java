/*
 * Rotates the target view by a relative angle through its ViewPropertyAnimator, after applying the
 * pivot. It calls the completion action once the animation ends.
 */
package com.allatra.libui.actions.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class RotateBy extends AbsRotate {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        injectPivot(target.view());

        ViewPropertyAnimator animator = target.view().animate();
        // rotationBy adds to the current rotation, so angle 45 on a view already at 30 degrees
        // ends at 75.
        animator.rotationBy(angle)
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
