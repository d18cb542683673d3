/*
 * Repeat with times forced to -1 on each perform, which makes Repeat rerun its inner action
 * directly with no end.
 */
package com.allatra.libui.actions;

import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class Cyclic extends Repeat {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        times = -1;
        super.perform(target, onPerformed);
    }
}
