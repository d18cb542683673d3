/*
 * Common base for the library's animations. Each instance listens to itself and forwards its end
 * event to a replaceable action.
 */
package com.allatra.libui.animation;

import android.view.animation.Animation;

import rx.functions.Action1;

public class BaseAnimation extends Animation implements Animation.AnimationListener {

    /**
     * Starts as a no-op, so an animation with no listener set still ends without a null check.
     */
    private Action1<Animation> endListener = input -> {
    };

    public BaseAnimation() {
        super();
        // The animation registers itself as its only AnimationListener. Calling
        // setAnimationListener elsewhere would replace it and stop the end action from running.
        setAnimationListener(this);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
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

    public void setAnimationEndListener(Action1<Animation> listener) {
        this.endListener = listener;
    }
}
