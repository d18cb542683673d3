/*
 * Shape backed by a WienerDrawable, configured with a list of progress shades and a shadow shade.
 * Generation creates the drawable and runs update on it, which sets only the fields that are not
 * null.
 */
package com.allatra.ui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.drawables.WienerDrawable;
import com.allatra.ui.views.view.Shade;

import java.util.List;

public class WienerShape extends Shape {
    @SerializedName("colors")
    public List<Shade> colors;

    @SerializedName("shadowColor")
    public Shade shadowColor;

    @Override
    public Drawable generateDrawable(Context context) {
        WienerDrawable drawable = new WienerDrawable(context);
        update(drawable);
        return drawable;
    }

    @Override
    public void update(Drawable drawable) {
        if (Assertions.assertInstanceOf(drawable, WienerDrawable.class)) {
            return;
        }
        WienerDrawable wiener = (WienerDrawable) drawable;
        if (colors != null) {
            // The whole list is handed over at once; a null list keeps the drawable's current
            // colors.
            wiener.setProgressColors(colors);
        }
        if (shadowColor != null) {
            wiener.setShadowColor(shadowColor);
        }
    }
}
