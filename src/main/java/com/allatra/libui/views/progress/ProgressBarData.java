/*
 * Adds a color to the shared progress data for determinate bars. After the parent has applied
 * progress and mover, the color tints the bar's progress drawable with SRC_IN. Nothing is tinted
 * when the color or the drawable is missing.
 */
package com.allatra.libui.views.progress;

import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.Shade;

public class ProgressBarData extends ProgressData {

    @SerializedName("color")
    public Shade color;

    @Override
    public void injectData(@Nullable ViewGroup context, View view) {
        super.injectData(context, view);

        // The cast below is reached only when assertInstanceOf reports false.
        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) view;
        injectColor(progressBar);
    }

    private void injectColor(ProgressBar progressBar) {
        if (color == null || progressBar.getProgressDrawable() == null) {
            return;
        }

        // SRC_IN keeps the drawable's shape and fills it with the given color.
        progressBar.getProgressDrawable().setColorFilter(color.getDec(), PorterDuff.Mode.SRC_IN);
    }
}
