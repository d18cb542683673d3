/*
 * Configures a ProgressBar from deserialized data. It first runs the shared progress and mover
 * handling in ProgressData, then tints the current indeterminate drawable with the configured
 * shade. When an image is given, it swaps in a rotating drawable built from that image and
 * switches the bar to indeterminate mode.
 */
package com.allatra.ui.views.progress;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.drawables.RotateDrawableCompat;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.views.view.Shade;

public class CircularData extends ProgressData {
    @SerializedName("imageSource")
    public ImageResource image;

    @SerializedName("color")
    public Shade color;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        // Returns early whenever assertInstanceOf reports true, so the cast and both injections
        // run only on a false result.
        if (Assertions.assertInstanceOf(view, ProgressBar.class)) {
            return;
        }
        ProgressBar bar = (ProgressBar) view;
        injectColor(bar);
        injectImageResource(bar);
    }

    private void injectImageResource(ProgressBar bar) {
        if (image == null) {
            return;
        }
        // The callback wraps whatever drawable the load produces in RotateDrawableCompat before
        // installing it as the indeterminate drawable.
        ResourceUtils.load(bar, image, drawable -> {
            RotateDrawableCompat d = new RotateDrawableCompat(drawable);
            bar.setIndeterminateDrawable(d);
            bar.setIndeterminate(true);
        });
    }

    private void injectColor(ProgressBar bar) {
        if (color == null || bar.getIndeterminateDrawable() == null) {
            return;
        }
        bar.getIndeterminateDrawable().setColorFilter(color.getDec(), PorterDuff.Mode.SRC_IN);
    }
}
