package com.allatra.libui.actions.tint;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.ColorDelta;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.ColorAnimation;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.Shade;

import rx.functions.Action0;

public class TintBy extends AbsTint {

    @SerializedName("delta")
    public ColorDelta delta = new ColorDelta();

    /**
     * The end colour is the target's current colour combined with delta's a, r, g and b; the
     * start colour comes from getInitialColor.
     */
    @Override
    public void perform(AnimationTarget target, Action0 action) {
        Shade targetColor = new Shade(getInitialColor(target.view()), delta.a, delta.r, delta.g, delta.b);
        ColorAnimation colorAnimation = new ColorAnimation(target.view(), getInitialColor(target.view()), targetColor, getAction(target.view()));

        colorAnimation.setDuration(getDuration());
        colorAnimation.setInterpolator(getInterpolator());
        colorAnimation.setAnimationEndListener(input -> action.call());

        target.playAnimation(colorAnimation);
    }
}
