/*
 * A Repeat that forces a negative count before running, so the chain never reaches its end and
 * replays the inner action without stopping.
 */
package com.allatra.ui.actions;

import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class Cyclic extends Repeat {
    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        times = -1;
        super.perform(animationTarget, onPerformed);
    }
}
