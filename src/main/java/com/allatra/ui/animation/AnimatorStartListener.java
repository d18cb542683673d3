/*
 * Wraps an Action1 as an Animator listener that hands the animator to the callback when it starts.
 */
package com.allatra.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import rx.functions.Action1;

public class AnimatorStartListener extends AnimatorListenerAdapter {
    public final Action1<Animator> callback;

    public AnimatorStartListener(Action1<Animator> callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        callback.call(animation);
    }

    /**
     * Overriding the isReverse form as well keeps it to one call per start, since its default
     * would forward to the one-argument method.
     */
    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        callback.call(animation);
    }
}
