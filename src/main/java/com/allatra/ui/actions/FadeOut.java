/*
 * A FadeTo that sets alpha to 0 before each run, so it always fades out fully and any opacity
 * given in JSON is overwritten.
 */
package com.allatra.ui.actions;

import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class FadeOut extends FadeTo {
    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        alpha = 0.0f;
        super.perform(animationTarget, onPerformed);
    }
}
