/*
 * Rotates the target view to an absolute angle through its ViewPropertyAnimator, after applying
 * the pivot. It calls the completion action once the animation ends.
 */
package com.allatra.libui.actions.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class RotateTo extends AbsRotate {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        injectPivot(target.view());

        ViewPropertyAnimator animator = target.view().animate();
        // rotation sets the end value directly, so angle 45 on a view at 30 degrees ends at 45
        // whatever the start.
        animator.rotation(angle)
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
