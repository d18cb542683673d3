/*
 * Animates one colour of the target view, chosen by the inherited target field, from its current
 * value to that value shifted by per-channel deltas. It calls onPerformed when the animation ends.
 */
package com.allatra.ui.actions.tint;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.ColorDelta;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.ColorAnimation;
import com.allatra.ui.views.view.Shade;

import rx.functions.Action0;

public class TintBy extends AbsTint {

    @SerializedName("delta")
    public ColorDelta delta = new ColorDelta();

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // The end colour is built from the target's current colour plus the delta channels.
        Shade from = getInitialColor(target.view());
        Shade to = new Shade(
                from,
                delta.a,
                delta.r,
                delta.g,
                delta.b
        );
        // The setter from getAction receives each interpolated Shade. from is read only once here,
        // so any outside change to that colour during the animation is overwritten on the next
        // frame.
        ColorAnimation animation = new ColorAnimation(
                target.view(),
                from,
                to,
                getAction(target.view())
        );
        animation.setDuration(getDuration());
        animation.setInterpolator(getInterpolator());
        animation.setAnimationEndListener(v -> onPerformed.call());
        target.playAnimation(animation);
    }

}
