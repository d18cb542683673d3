package com.allatra.ui.drawables;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A radial gradient from the centre whose radius follows the size: it reaches the farther edge.
 */
public class AdaptiveRadialGradientDrawable extends GradientDrawable {
    public AdaptiveRadialGradientDrawable() {
        setGradientType(RADIAL_GRADIENT);
        setGradientCenter(0.5f, 0.5f);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setGradientRadius(Math.max(1, Math.max(bounds.width(), bounds.height()) / 2f));
        super.onBoundsChange(bounds);
    }
}
