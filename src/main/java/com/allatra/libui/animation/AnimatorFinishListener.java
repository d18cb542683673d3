/*
 * Runs one callback when an Animator ends or is cancelled, so the caller learns that the animator
 * has stopped either way.
 */
package com.allatra.libui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import rx.functions.Action1;

public class AnimatorFinishListener extends AnimatorListenerAdapter {
    public final Action1<Animator> callback;

    public AnimatorFinishListener(final Action1<Animator> callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        callback.call(animation);
    }

    @Override
    public void onAnimationEnd(final Animator animation, final boolean isReverse) {
        callback.call(animation);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        callback.call(animation);
    }
}
