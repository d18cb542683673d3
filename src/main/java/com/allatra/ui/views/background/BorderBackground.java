/*
 * Border-shaped background. The object passes its own Border fields to a PercentGradientDrawable,
 * sets that drawable as the target's background, and then sets the background color to
 * transparent.
 */
package com.allatra.ui.views.background;

import android.graphics.Color;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.drawables.PercentGradientDrawable;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.border.Border;
import com.allatra.ui.views.view.Shade;

public class BorderBackground extends Border implements Background {

    @SerializedName("type")
    public String type;

    @Override
    public void injectBackground(View target) {
        UIUtils.setBackgroundDrawable(target, new PercentGradientDrawable(this));
        UIUtils.setBackgroundColor(target, new Shade(Color.TRANSPARENT));
    }
}
