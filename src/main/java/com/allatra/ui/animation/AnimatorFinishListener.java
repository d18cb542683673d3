/*
 * Wraps an Action1 as an Animator listener that hands the animator to one callback whether the
 * animator ends or is cancelled.
 */
package com.allatra.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import rx.functions.Action1;

public class AnimatorFinishListener extends AnimatorListenerAdapter {
    public final Action1<Animator> callback;

    public AnimatorFinishListener(Action1<Animator> callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.call(animation);
    }

    /**
     * Overridden because newer platform versions call this two-argument form, whose default
     * forwards to the one-argument method; overriding keeps it to one callback per end.
     */
    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        callback.call(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        callback.call(animation);
    }
}
