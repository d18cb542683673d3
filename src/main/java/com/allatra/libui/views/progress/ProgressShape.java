/*
 * A horizontal-style progress bar whose progress drawable can be swapped for a custom shape
 * drawable. That drawable is kept so it can later be updated in place.
 */
package com.allatra.libui.views.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

public class ProgressShape extends ProgressBar {

    private Drawable drawable;

    public ProgressShape(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public Drawable getShapeDrawable() {
        return drawable;
    }

    public void setShapeDrawable(Drawable drawable) {
        this.drawable = drawable;
        setProgressDrawable(drawable);
        // Drawable levels run from 0 to 10000, so the new drawable starts at the bar's current
        // fraction: progress 25 of max 100 gives 10000 * 25 / 100 = 2500. Multiplying before
        // dividing keeps integer precision.
        this.drawable.setLevel(10000 * getProgress() / getMax());
    }
}
