/*
 * Adds to the shared progress injection by tinting the bar's progress drawable with the configured
 * shade in SRC_IN mode; CircularData does the same for the indeterminate drawable.
 */
package com.allatra.ui.views.progress;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.Shade;

public class ProgressBarData extends ProgressData {
    @SerializedName("color")
    public Shade color;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }
        ProgressBar bar = (ProgressBar) view;
        injectColor(bar);
    }

    private void injectColor(ProgressBar bar) {
        // Nothing changes when no shade is given or the bar has no progress drawable, so an absent
        // color keeps the drawable's own colors.
        if (color == null || bar.getProgressDrawable() == null) {
            return;
        }
        bar.getProgressDrawable().setColorFilter(color.getDec(), PorterDuff.Mode.SRC_IN);
    }
}
