package com.allatra.ui.drawables;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.allatra.ui.views.border.Border;

/**
 * A gradient whose corner radii and stroke come from a Border, recalculated for each size since
 * the border's sizes may be relative to it. The fill is the border's fill colour unless colours
 * are set.
 */
public class PercentGradientDrawable extends GradientDrawable {
    private final Border border;

    public PercentGradientDrawable(Border border) {
        this.border = border;
        border.defaultInit();
        if (border.fillColor != null) setColor(border.fillColor.getDec());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (bounds.isEmpty()) return;
        border.generatePaths(bounds.width(), bounds.height());
        setCornerRadii(border.radii);
        setStroke((int) border.strokeWidth, border.color != null ? border.color.getDec() : 0);
    }
}
