/*
 * Describes a circular progress shape with optional start angle, maximum sweep, stroke width,
 * progress color and shadow color. Creation builds a new circle drawable and runs it through the
 * same update step as later changes. Each field is applied only when non-null, so a partial
 * description changes just those settings and leaves the drawable's current values for the rest.
 */
package com.allatra.libui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.drawables.CircleDrawable;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;

public class CircleShape extends Shape {

    @SerializedName("startAngle")
    public Float startAngle;

    @SerializedName("maxSweep")
    public Float maxSweep;

    @SerializedName("width")
    public DimensionUnit width;

    @SerializedName("color")
    public Shade color;

    @SerializedName("shadowColor")
    public Shade shadowColor;

    @Override
    public Drawable generateDrawable(Context context) {
        CircleDrawable drawable = new CircleDrawable(context);
        // Creation and later updates share one code path, so a new drawable and an updated one end
        // up with the same settings.
        update(drawable);
        return drawable;
    }

    @Override
    public void update(Drawable drawable) {
        // Drawables of another kind are left untouched; the cast is reached only when
        // assertInstanceOf reports false.
        if (Assertions.assertInstanceOf(drawable, CircleDrawable.class)) {
            return;
        }

        CircleDrawable circleDrawable = (CircleDrawable) drawable;
        if (startAngle != null) {
            circleDrawable.setStartAngle(startAngle);
        }

        if (maxSweep != null) {
            circleDrawable.setMaxSweep(maxSweep);
        }

        if (width != null) {
            circleDrawable.setWidth(width);
        }

        if (color != null) {
            circleDrawable.setProgressColor(color);
        }

        if (shadowColor != null) {
            circleDrawable.setShadowColor(shadowColor);
        }
    }
}
