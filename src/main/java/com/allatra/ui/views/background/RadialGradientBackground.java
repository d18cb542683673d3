/*
 * Radial gradient background. The Shades become an int array set on an
 * AdaptiveRadialGradientDrawable, which is installed as the view's background before the
 * background color is set to transparent. No orientation or gradient type is set here.
 */
package com.allatra.ui.views.background;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.drawables.AdaptiveRadialGradientDrawable;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.Shade;

public class RadialGradientBackground implements Background {

    @SerializedName("type")
    public String type;

    @SerializedName("colors")
    public Shade[] shades;

    @Override
    public void injectBackground(View target) {
        GradientDrawable dr = new AdaptiveRadialGradientDrawable();

        int[] colors = new int[shades.length];
        for (int i = 0; i < shades.length; i++) {
            colors[i] = shades[i].getDec();
        }
        dr.setColors(colors);
        UIUtils.setBackgroundDrawable(target, dr);

        UIUtils.setBackgroundColor(target, new Shade(Color.TRANSPARENT));
    }
}
