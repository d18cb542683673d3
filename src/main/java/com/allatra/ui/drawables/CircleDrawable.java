/*
 * Draws a circular arc progress indicator inside the largest square that fits the bounds. The
 * setters store the angle, sweep, stroke width and colours, then invalidate. Each draw recomputes
 * the stroke width from the current size and insets the oval by half the stroke so the stroke
 * stays inside that square. It then paints the full-sweep track first and the level-scaled
 * progress arc over it.
 */
package com.allatra.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

/**
 * A ring: the shadow arc spans maxSweep degrees from startAngle, and the progress arc the part of
 * it that the level (0 to 10000) gives.
 */
public class CircleDrawable extends Drawable {
    private final Context context;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle = -90f;
    private float maxSweep = 360f;
    /**
     * The stroke width is resolved by getSizeInPixel at draw time, with the smaller side of the
     * bounds as the reference size.
     */
    private DimensionUnit width = new DimensionUnit(10f);

    public CircleDrawable(Context context) {
        this.context = context;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.BLACK);
        shadowPaint.setStyle(Paint.Style.STROKE);
        // The track stays invisible until setShadowColor gives it a colour.
        shadowPaint.setColor(Color.TRANSPARENT);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidateSelf();
    }

    public void setMaxSweep(float maxSweep) {
        this.maxSweep = maxSweep;
        invalidateSelf();
    }

    public void setWidth(DimensionUnit width) {
        this.width = width;
        invalidateSelf();
    }

    public void setProgressColor(Shade color) {
        progressPaint.setColor(color.getDec());
        invalidateSelf();
    }

    public void setShadowColor(Shade color) {
        shadowPaint.setColor(color.getDec());
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        float stroke = width.getSizeInPixel(context, size);
        progressPaint.setStrokeWidth(stroke);
        shadowPaint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke. For 100x80 bounds and stroke 10, size is 80 and
        // the oval is a centred 70x70 square, so the stroke's outer edge meets the 80x80 square.
        oval.set(getBounds().exactCenterX() - size / 2 + stroke / 2, getBounds().exactCenterY() - size / 2 + stroke / 2,
                getBounds().exactCenterX() + size / 2 - stroke / 2, getBounds().exactCenterY() + size / 2 - stroke / 2);
        canvas.drawArc(oval, startAngle, maxSweep, false, shadowPaint);
        // This arc is drawn after the track so it lies on top. With maxSweep 360, level 2500
        // sweeps 90 degrees from startAngle, and the default of -90 starts at twelve o'clock.
        canvas.drawArc(oval, startAngle, maxSweep * getLevel() / 10000f, false, progressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha applies to both paints, but a later setProgressColor or setShadowColor sets a
        // whole new colour, and that colour's own alpha replaces this one.
        progressPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressPaint.setColorFilter(colorFilter);
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
