/*
 * Animates a number counting from one integer to another in a text view, formatting each value
 * through a mask. If from or to is missing, or the view is not IText, the callback runs at once
 * and nothing plays. Otherwise the callback runs when the animation ends.
 */
package com.allatra.ui.actions.counter;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.actions.BaseAction;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.CountAnimation;
import com.allatra.ui.views.text.IText;

import rx.functions.Action0;

public class Count extends BaseAction {
    @SerializedName("from")
    public Integer from;
    @SerializedName("to")
    public Integer to;
    @SerializedName("mask")
    public String mask;


    @Override
    public void perform(final AnimationTarget target, final Action0 callback) {
        // the assertions report true when they fail
        if (Assertions.assertNonNull(from, "Can't play counter action without \"from\" value!") ||
                Assertions.assertNonNull(to, "Can't play counter action without \"to\" value!") ||
                Assertions.assertInstanceOf(target.view(), IText.class)) {
            callback.call();
            return;
        }

        CountAnimation animation = new CountAnimation((IText) target.view(),
                mask == null ? "%s" : mask, from, to);
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(animation1 -> callback.call());
        target.playAnimation(animation);
    }
}
