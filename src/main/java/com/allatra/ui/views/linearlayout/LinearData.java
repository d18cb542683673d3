/*
 * Carries Gson-deserialized orientation, spacing and alignment settings and applies them to a
 * PercentLinearLayout after the base ViewData injection. Each setting is optional: a null field
 * leaves the matching layout property as it was. The three inject steps touch separate properties,
 * so their order does not change the result.
 */
package com.allatra.ui.views.linearlayout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.ViewData;

public class LinearData extends ViewData {
    @SerializedName("orientation")
    public String orientation;
    @SerializedName("spacing")
    public DimensionUnit spacing;
    @SerializedName("alignment")
    public String alignment;

    @Override
    public void injectData(ViewGroup rootView, View view) {
        super.injectData(rootView, view);
        if (Assertions.assertInstanceOf(view, PercentLinearLayout.class)) {
            return;
        }
        PercentLinearLayout lnRootView = (PercentLinearLayout) view;
        injectOrientation(lnRootView);
        injectSpacing(lnRootView);
        injectAlignment(lnRootView);
    }

    private void injectOrientation(PercentLinearLayout lnRootView) {
        if (orientation == null) {
            return;
        }
        // Only the exact string "horizontal" selects horizontal; any other non-null value,
        // including an unknown one, makes the layout vertical.
        if (orientation.equals("horizontal")) {
            lnRootView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            lnRootView.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private void injectSpacing(PercentLinearLayout lnRootView) {
        if (spacing == null) {
            return;
        }
        lnRootView.setSpacing(spacing);
    }

    private void injectAlignment(PercentLinearLayout lnRootView) {
        if (alignment == null) {
            return;
        }
        // Gravity is built from substring tests, so several words combine: "start" sets LEFT and
        // TOP, "end" sets RIGHT and BOTTOM, and "top-right" gives TOP|RIGHT, while a string
        // matching no word gives 0.
        int gravity = 0;
        if (alignment.contains("center")) {
            gravity = Gravity.CENTER;
        }
        if (alignment.contains("left") || alignment.contains("start")) {
            gravity |= Gravity.LEFT;
        }
        if (alignment.contains("top") || alignment.contains("start")) {
            gravity |= Gravity.TOP;
        }
        if (alignment.contains("right") || alignment.contains("end")) {
            gravity |= Gravity.RIGHT;
        }
        if (alignment.contains("bottom") || alignment.contains("end")) {
            gravity |= Gravity.BOTTOM;
        }
        lnRootView.setGravity(gravity);
    }
}
