/*
 * Describes a border-style progress shape. Generating builds a border progress drawable. Updating
 * works on an existing drawable of that kind: it sets the start angle only when present and merges
 * the border into the drawable's own border object.
 */
package com.allatra.libui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.drawables.BorderProgressDrawable;
import com.allatra.libui.views.border.Border;

public class BorderShape extends Shape {

    @SerializedName("startAngle")
    public Integer startAngle;

    @SerializedName("border")
    public Border border;

    @Override
    public Drawable generateDrawable(Context context) {
        // The border is passed at creation; startAngle is applied afterwards when set.
        BorderProgressDrawable drawable = new BorderProgressDrawable(border);
        if (startAngle != null) {
            drawable.setStartAngle(startAngle);
        }
        return drawable;
    }

    @Override
    public void update(Drawable drawable) {
        // Drawables of another kind are left untouched; the cast is reached only when
        // assertInstanceOf reports false.
        if (Assertions.assertInstanceOf(drawable, BorderProgressDrawable.class)) {
            return;
        }

        BorderProgressDrawable progressDrawable = (BorderProgressDrawable) drawable;
        if (startAngle != null) {
            progressDrawable.setStartAngle(startAngle);
        }

        if (border != null) {
            // The new border is merged into the drawable's existing border object instead of
            // replacing it, so fields the new border leaves out can keep their current values.
            progressDrawable.getBorder().updateBorder(border);
        }
    }
}
