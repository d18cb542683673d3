/*
 * Animates the chosen colour of the target view from its current value to a fixed Shade read from
 * JSON, then calls the completion action.
 */
package com.allatra.libui.actions.tint;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ColorAnimation;
import com.allatra.libui.views.view.Shade;

import rx.functions.Action0;

public class TintTo extends AbsTint {

    @SerializedName("color")
    public Shade targetColor;

    @Override
    public void perform(AnimationTarget target, Action0 action) {
        // targetColor must be set, because ColorAnimation reads its channels on every frame. The
        // start colour is read once, here, when the action is performed.
        ColorAnimation colorAnimation = new ColorAnimation(target.view(), getInitialColor(target.view()), targetColor, getAction(target.view()));

        colorAnimation.setDuration(getDuration());
        colorAnimation.setInterpolator(getInterpolator());
        colorAnimation.setAnimationEndListener(input -> action.call());

        target.playAnimation(colorAnimation);
    }
}
