/*
 * Gson-mapped linear layout settings applied on top of the base ViewData injection. injectData
 * returns early when the Assertions call returns true; otherwise it casts the view to
 * PercentLinearLayout. It then applies orientation, spacing and alignment in turn. Each field is
 * skipped when null, so the layout keeps its current value.
 */
package com.allatra.libui.views.linearlayout;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.ViewData;

public class LinearData extends ViewData {

    @SerializedName("orientation")
    public String orientation;

    @SerializedName("spacing")
    public DimensionUnit spacing;

    @SerializedName("alignment")
    public String alignment;


    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, PercentLinearLayout.class)) {
            return;
        }
        PercentLinearLayout v = (PercentLinearLayout) view;
        injectOrientation(v);
        injectSpacing(v);
        injectAlignment(v);
    }

    private void injectOrientation(PercentLinearLayout v) {
        if (orientation == null) {
            return;
        }

        // Only the exact string "horizontal" selects horizontal. Any other value, including
        // misspellings, selects vertical.
        if (orientation.equals("horizontal")) {
            v.setOrientation(PercentLinearLayout.HORIZONTAL);
        } else {
            v.setOrientation(PercentLinearLayout.VERTICAL);
        }
    }

    private void injectSpacing(PercentLinearLayout v) {
        if (spacing == null) {
            return;
        }

        // Only stored on the layout; the margins are computed during its next onMeasure.
        v.setSpacing(spacing);
    }

    @SuppressLint("RtlHardcoded")
    private void injectAlignment(PercentLinearLayout v) {
        if (alignment == null) {
            return;
        }

        // "start" and "end" each set both a horizontal and a vertical edge
        int gravity = 0;
        // Matching by substring lets keywords combine. For example, "centerLeft" gives CENTER
        // (0x11) OR LEFT (0x03) = 0x13, which is LEFT with CENTER_VERTICAL. "start" gives
        // LEFT|TOP, and a string matching nothing gives 0.
        if (alignment.contains("center")) {
            gravity = Gravity.CENTER;
        }
        if (alignment.contains("left") || alignment.contains("start")) {
            gravity = (gravity | Gravity.LEFT);
        }
        if (alignment.contains("top") || alignment.contains("start")) {
            gravity = (gravity | Gravity.TOP);
        }
        if (alignment.contains("right") || alignment.contains("end")) {
            gravity = (gravity | Gravity.RIGHT);
        }
        if (alignment.contains("bottom") || alignment.contains("end")) {
            gravity = (gravity | Gravity.BOTTOM);
        }
        v.setGravity(gravity);
    }
}
