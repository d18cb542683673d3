/*
 * Horizontal ProgressBar whose progress drawable is a replaceable shape, kept in a field so data
 * injection can update it in place.
 */
package com.allatra.ui.views.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

public class ProgressShape extends ProgressBar {
    private Drawable drawable;

    public ProgressShape(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100000);
    }

    public Drawable getShapeDrawable() {
        return drawable;
    }

    public void setShapeDrawable(Drawable drawable) {
        this.drawable = drawable;
        setProgressDrawable(this.drawable);
        // Sets the drawable level from the current progress on the 0 to 10000 level scale: 50000
        // of 100000 gives 5000.
        this.drawable.setLevel(getProgress() * 10000 / getMax());
    }
}
