/*
 * Shape that produces a BorderProgressDrawable from a border description and an optional start
 * angle. On update, it pushes only the non-null values into an existing drawable of that type.
 */
package com.allatra.ui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.drawables.BorderProgressDrawable;
import com.allatra.ui.views.border.Border;

public class BorderShape extends Shape {
    @SerializedName("startAngle")
    public Integer startAngle;

    @SerializedName("border")
    public Border border;

    @Override
    public Drawable generateDrawable(Context context) {
        BorderProgressDrawable drawable = new BorderProgressDrawable(border);
        if (startAngle != null) {
            drawable.setStartAngle(startAngle);
        }
        return drawable;
    }

    @Override
    public void update(Drawable drawable) {
        if (Assertions.assertInstanceOf(drawable, BorderProgressDrawable.class)) {
            return;
        }
        BorderProgressDrawable bpd = (BorderProgressDrawable)drawable;
        // A null startAngle leaves the drawable's current angle unchanged.
        if (startAngle != null) {
            bpd.setStartAngle(startAngle);
        }
        if (border != null) {
            // The new border is merged into the drawable's own Border through updateBorder instead
            // of replacing that object.
            bpd.getBorder().updateBorder(border);
        }
    }
}
