/*
 * Shape backed by a CircleDrawable whose start angle, sweep limit, stroke width and colors come
 * from deserialized fields. Creation and later updates share one path, which copies only the
 * fields that are set.
 */
package com.allatra.ui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.drawables.CircleDrawable;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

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
        // Generation goes through update, so a new drawable receives exactly the non-null fields
        // and keeps its own defaults for the rest.
        update(drawable);
        return drawable;
    }

    @Override
    public void update(Drawable drawable) {
        if (Assertions.assertInstanceOf(drawable, CircleDrawable.class)) {
            return;
        }
        CircleDrawable circle = (CircleDrawable) drawable;
        // Each null field is skipped, so partial data changes only what it names and leaves
        // earlier values on the drawable.
        if (startAngle != null) {
            circle.setStartAngle(startAngle);
        }
        if (maxSweep != null) {
            circle.setMaxSweep(maxSweep);
        }
        if (width != null) {
            circle.setWidth(width);
        }
        if (color != null) {
            circle.setProgressColor(color);
        }
        if (shadowColor != null) {
            circle.setShadowColor(shadowColor);
        }
    }
}
