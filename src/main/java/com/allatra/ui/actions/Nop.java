/*
 * Waits for this step's duration by playing a NopAnimation that is given no view, so composites
 * can insert pauses. Completion fires when it ends.
 */
package com.allatra.ui.actions;

import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.NopAnimation;

import rx.functions.Action0;

public class Nop extends BaseAction {

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        NopAnimation nopAnimation = new NopAnimation();
        nopAnimation.setDuration(getDuration());
        nopAnimation.setInterpolator(getInterpolator());
        nopAnimation.setAnimationEndListener(afterAnimationFinished -> onPerformed.call());

        animationTarget.playAnimation(nopAnimation);
    }
}
