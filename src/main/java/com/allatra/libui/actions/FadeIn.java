/*
 * FadeTo whose alpha is overwritten with 1 on every perform, so any deserialized opacity is
 * ignored.
 */
package com.allatra.libui.actions;

import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class FadeIn extends FadeTo {

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        alpha = 1f;
        super.perform(target, onPerformed);
    }
}
