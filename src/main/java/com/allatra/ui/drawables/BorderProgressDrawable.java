/*
 * Traces part of a Border's outline as a progress stroke and redraws whenever the level or the
 * start angle changes. Each draw regenerates the border's path for the current bounds and measures
 * its length. It then copies the span that starts at the start offset, wrapping past the end of
 * the path back to its beginning.
 */
package com.allatra.ui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.allatra.ui.views.border.Border;

/**
 * Draws the part of a border's line that the level (0 to 10000) gives, starting at startAngle
 * degrees along the outline.
 */
public class BorderProgressDrawable extends Drawable {
    private final Border border;
    private final Path segment = new Path();
    private int startAngle;

    public BorderProgressDrawable(Border border) {
        this.border = border;
        border.defaultInit();
    }

    public Border getBorder() {
        return border;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells Drawable that the new level changes what is drawn.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) return;
        border.generatePaths(bounds.width(), bounds.height());
        PathMeasure measure = new PathMeasure(border.getPath(), true);
        float length = measure.getLength();
        // The angle is first wrapped into 0..359, so negative angles work: -90 becomes 270, which
        // is three quarters of the way along the path.
        float start = length * (((startAngle % 360) + 360) % 360) / 360f;
        float progress = length * getLevel() / 10000f;
        segment.reset();
        // The first span stops at the end of the path, and any overshoot is appended from 0. For
        // length 400, start 300 and level 5000 (progress 200), the spans are 300..400 and then
        // 0..100.
        measure.getSegment(start, Math.min(length, start + progress), segment, true);
        if (start + progress > length) measure.getSegment(0, start + progress - length, segment, true);
        canvas.save();
        // The paths are generated from the width and height alone, so the canvas is shifted to the
        // bounds' origin before drawing.
        canvas.translate(bounds.left, bounds.top);
        canvas.drawPath(segment, border.getPaint());
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
