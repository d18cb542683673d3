/*
 * Applies a circular progress bar's own settings after the shared progress data has set progress
 * and mover. It first tints the bar's current indeterminate drawable with the color. Then, when an
 * image is given, it loads that image and installs it, wrapped in a rotating drawable, as the
 * indeterminate drawable.
 */
package com.allatra.libui.views.progress;

import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.drawables.RotateDrawableCompat;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.view.Shade;

public class CircularData extends ProgressData {

    @SerializedName("color")
    public Shade color;

    @SerializedName("imageSource")
    public ImageResource image;

    @Override
    public void injectData(@Nullable ViewGroup context, View view) {
        super.injectData(context, view);

        // The early return is taken when assertInstanceOf reports true; only otherwise is the view
        // cast to ProgressBar below.
        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) view;

        // Color runs before the image, so it tints the drawable present now; the drawable
        // installed by the load callback is not tinted by this call.
        injectColor(progressBar);
        injectImageResource(progressBar);
    }

    private void injectImageResource(ProgressBar progressBar) {
        if (image == null) {
            return;
        }

        ResourceUtils.load(progressBar, image, drawableResource -> {
            progressBar.setIndeterminateDrawable(new RotateDrawableCompat(drawableResource));
            // Indeterminate mode is switched on with the new drawable, so the bar shows the
            // rotating image instead of a progress level.
            progressBar.setIndeterminate(true);
        });
    }

    private void injectColor(ProgressBar progressBar) {
        // A bar with no indeterminate drawable is simply left untinted.
        if (color == null || progressBar.getIndeterminateDrawable() == null) {
            return;
        }

        progressBar.getIndeterminateDrawable().setColorFilter(color.getDec(), PorterDuff.Mode.SRC_IN);
    }
}
