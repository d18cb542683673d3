/*
 * Adapts an Action1 to Animation.AnimationListener, forwarding only the end event with the
 * finished Animation; start and repeat are ignored.
 */
package com.allatra.ui.animation;

import android.view.animation.Animation;

import rx.functions.Action1;

public class AnimationEndListener implements Animation.AnimationListener {
    private final Action1<Animation> endListener;

    public AnimationEndListener(Action1<Animation> endListener) {
        this.endListener = endListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        endListener.call(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
