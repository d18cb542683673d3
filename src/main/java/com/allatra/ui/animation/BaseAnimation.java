/*
 * Base Animation that acts as its own listener and forwards only the end event to a replaceable
 * Action1. Subclasses override applyTransformation to change the view on each frame.
 */
package com.allatra.ui.animation;

import android.view.animation.Animation;

import rx.functions.Action1;

public class BaseAnimation extends Animation implements Animation.AnimationListener {
    /**
     * The no-op default gives onAnimationEnd something to call when no end listener was set.
     */
    private Action1<Animation> endListener = animation -> {
    };

    public BaseAnimation() {
        // An Animation holds a single listener, so setting another one later drops this one, and
        // the end callback with it.
        setAnimationListener(this);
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

    public void setAnimationEndListener(Action1<Animation> onAnimationFinished) {
        this.endListener = onAnimationFinished;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
