/*
 * Adapts an Animation.AnimationListener to a single action that runs only when the animation ends.
 * Start and repeat events are ignored.
 */
package com.allatra.libui.animation;

import android.view.animation.Animation;

import rx.functions.Action1;

public class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Must be non-null, because onAnimationEnd calls it without a check.
     */
    private final Action1<Animation> endListener;

    public AnimationEndListener(Action1<Animation> action) {
        this.endListener = action;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        endListener.call(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
