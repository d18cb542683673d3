/*
 * Animates the number in a text view from one integer to another over the action's duration,
 * formatting each value through a mask, and calls the callback at the end.
 */
package com.allatra.libui.actions.counter;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.actions.BaseAction;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.CountAnimation;
import com.allatra.libui.views.text.IText;

import rx.functions.Action0;

public class Count extends BaseAction {

    @SerializedName("mask")
    public String mask;

    @SerializedName("from")
    public Integer from;

    @SerializedName("to")
    public Integer to;

    @Override
    public void perform(AnimationTarget target, Action0 callback) {
        // The assertions return true when they fail
        if (Assertions.assertNonNull(from, "Can't play counter action without \"from\" value!") ||
                Assertions.assertNonNull(to, "Can't play counter action without \"to\" value!") ||
                Assertions.assertInstanceOf(target.view(), IText.class)) {
            // A missing bound or a non-text view skips the animation, but the callback still runs
            // at once.
            callback.call();

            return;
        }

        // A null mask falls back to "%s", so a counter without a mask still has a pattern.
        CountAnimation animation = new CountAnimation((IText) target.view(), mask != null ? mask : "%s", from, to);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> callback.call());

        target.playAnimation(animation);
    }
}
