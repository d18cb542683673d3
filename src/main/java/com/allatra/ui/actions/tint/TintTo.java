/*
 * Animates one colour of the target view from its current value to the absolute colour given in
 * JSON, using AbsTint to read and write the colour named by target, and calls onPerformed on end.
 */
package com.allatra.ui.actions.tint;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ColorAnimation;
import com.allatra.ui.views.view.Shade;

import rx.functions.Action0;

public class TintTo extends AbsTint {

    @SerializedName("color")
    public Shade targetColor;

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        ColorAnimation animation = new ColorAnimation(
                target.view(),
                getInitialColor(target.view()),
                targetColor,
                getAction(target.view())
        );
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(v -> onPerformed.call());
        target.playAnimation(animation);
    }

}
