/*
 * Draws a parsed CommandBatch inside a Drawable's bounds, scaling the batch's own width and height
 * to fill them. onBoundsChange recomputes the scale, and draw moves to the top-left corner of the
 * bounds, scales, replays the batch with the current filter and reports the timing. A tint list
 * becomes a SRC_IN color filter on state changes, so drawn pixels take the tint color while
 * keeping their alpha.
 */
package com.allatra.libui.drawables.vector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allatra.commons.LibCommonsCore;

public class CommandBatchDrawable extends Drawable {
    private final CommandBatch.CommandBatchRenderer batchRenderer;
    private ColorFilter filter;
    private ColorStateList colorStateList;
    /**
     * Ratio of bounds size to batch size, updated in onBoundsChange; both values are zero until
     * bounds are first set.
     */
    private PointF canvasScale = new PointF();
    private PointF actualSize = new PointF();
    /**
     * Only a starting value; the filter == null check in onStateChange makes the first tint apply
     * even if it equals this.
     */
    private int lastTintColor = -1;

    public CommandBatchDrawable(CommandBatch.CommandBatchRenderer batchRenderer) {
        this.batchRenderer = batchRenderer;
    }

    /**
     * Save and restore wrap the translate and scale so they do not remain on the caller's canvas;
     * the timing goes to stat id 3.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        if (batchRenderer == null) {
            return;
        }
        long startTime = System.nanoTime();
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(canvasScale.x, canvasScale.y);
        batchRenderer.render(canvas, filter);
        canvas.restore();
        long endTime = System.nanoTime();
        long calculateTime = endTime - startTime;
        LibCommonsCore.getPerformanceCore().onStat(3, calculateTime);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Without a tint list, a filter from setColorFilter is left as it is.
        if (colorStateList == null) {
            return false;
        }

        // States with no matching entry fall back to the list's default color.
        final int newColor = colorStateList.getColorForState(state, colorStateList.getDefaultColor());

        // A filter is built only when the color changes, and the return value tells the framework
        // whether to redraw. The new filter replaces any filter set through setColorFilter.
        if (filter == null || newColor != lastTintColor) {
            lastTintColor = newColor;
            filter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN);
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        actualSize.x = getBounds().width();
        actualSize.y = getBounds().height();
        recalcCanvasScale();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Kept until a state change produces a different tint color, which replaces it.
        this.filter = colorFilter;
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        this.colorStateList = tint;
        // Applies the tint for the current state at once rather than waiting for the next state
        // change.
        if (onStateChange(getState())) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return batchRenderer.getBatchWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return batchRenderer.getBatchHeight();
    }

    /**
     * For example, 48x48 bounds over a 24x24 batch give a scale of 2 on each axis; the axes are
     * scaled separately, so the aspect ratio is not kept.
     */
    private void recalcCanvasScale() {
        if (batchRenderer == null) {
            return;
        }
        canvasScale.x = this.actualSize.x / batchRenderer.getBatchWidth();
        canvasScale.y = this.actualSize.y / batchRenderer.getBatchHeight();
    }
}
