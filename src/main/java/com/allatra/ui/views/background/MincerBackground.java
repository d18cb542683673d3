/*
 * Linear gradient background drawn by a PercentGradientDrawable built from this object's own
 * Border fields. The Shade colors are converted to ints, and the orientation and linear type are
 * set on the drawable. The drawable then becomes the view's background, and the background color
 * is set to transparent.
 */
package com.allatra.ui.views.background;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.drawables.PercentGradientDrawable;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.border.Border;
import com.allatra.ui.views.view.Shade;

public class MincerBackground extends Border implements Background {

    @SerializedName("type")
    public String type;

    @SerializedName("orientation")
    public GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

    @SerializedName("colors")
    public Shade[] shades;

    @Override
    public void injectBackground(View target) {
        PercentGradientDrawable dr = new PercentGradientDrawable(this);
        // A missing colors key leaves shades null, and shades.length then throws
        // NullPointerException.
        int[] colors = new int[shades.length];
        for (int i = 0; i < shades.length; i++) {
            colors[i] = shades[i].getDec();
        }
        dr.setColors(colors);
        dr.setOrientation(orientation);
        dr.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        UIUtils.setBackgroundDrawable(target, dr);

        UIUtils.setBackgroundColor(target, new Shade(Color.TRANSPARENT));
    }
}
