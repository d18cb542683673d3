package com.allatra.ui.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;

/**
 * Turns a drawable one full circle around its centre as the level runs from 0 to 10000, as an
 * indeterminate progress bar animates it.
 */
public class RotateDrawableCompat extends RotateDrawable {
    public RotateDrawableCompat(Drawable drawable) {
        setDrawable(drawable);
        setFromDegrees(0f);
        setToDegrees(360f);
        setPivotXRelative(true);
        setPivotX(0.5f);
        setPivotYRelative(true);
        setPivotY(0.5f);
    }
}
