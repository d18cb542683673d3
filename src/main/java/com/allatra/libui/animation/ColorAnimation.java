/*
 * Blends linearly, channel by channel, between two Shades. Each frame's colour goes to a setter,
 * and then the view is invalidated.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.libui.views.view.Shade;

import rx.functions.Action1;

public class ColorAnimation extends BaseAnimation {
    private final Shade from;
    private final Shade to;
    private final View view;
    private final Action1<Shade> function;

    public ColorAnimation(View view, Shade fromColor, Shade toColor, Action1<Shade> function) {
        this.view = view;
        this.from = fromColor;
        this.to = toColor;
        this.function = function;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: red from 0 to 200 at interpolatedTime 0.25 gives 0 + 200 × 0.25 = 50. Both
        // Shades must be non-null because they are read on every frame, and a new Shade is built
        // for each frame.
        Shade shade = new Shade(
                from.a() + (to.a() - from.a()) * interpolatedTime,
                from.r() + (to.r() - from.r()) * interpolatedTime,
                from.g() + (to.g() - from.g()) * interpolatedTime,
                from.b() + (to.b() - from.b()) * interpolatedTime);

        function.call(shade);
        view.invalidate();
    }
}
