/*
 * Blends two Shades linearly, channel by channel, and passes each blended Shade to a setter
 * supplied by the caller, then redraws the view.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.ui.views.view.Shade;

import rx.functions.Action1;

public class ColorAnimation extends BaseAnimation {
    private final View view;
    private final Shade from;
    private final Shade to;
    private final Action1<Shade> function;

    public ColorAnimation(View view, Shade from, Shade to, Action1<Shade> modifier) {
        super();

        this.view = view;
        this.from = from;
        this.to = to;
        this.function = modifier;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Each channel is from + (to - from) * t; for example, red from 0 to 200 at t 0.25 gives
        // 50. A new Shade is created on every frame.
        final Shade color = new Shade(
                from.a() + (to.a() - from.a()) * interpolatedTime,
                from.r() + (to.r() - from.r()) * interpolatedTime,
                from.g() + (to.g() - from.g()) * interpolatedTime,
                from.b() + (to.b() - from.b()) * interpolatedTime
        );

        function.call(color);
        // Invalidating ensures that a setter which only changes drawing state still shows on
        // screen.
        view.invalidate();
    }
}
