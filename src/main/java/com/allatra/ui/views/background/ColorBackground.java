/*
 * Applies a single Shade. Views implementing Bordered receive it through their border helper, and
 * any other view gets it directly via UIUtils.setBackgroundColor.
 */
package com.allatra.ui.views.background;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.border.Bordered;
import com.allatra.ui.views.view.Shade;

public class ColorBackground implements Background {

    @SerializedName("type")
    public String type;

    @SerializedName("color")
    public Shade color;

    @Override
    public void injectBackground(View target) {
        if (target instanceof Bordered) {
            ((Bordered) target).getBorderHelper().setBackgroundColor(color);
        } else {
            UIUtils.setBackgroundColor(target, color);
        }
    }
}
