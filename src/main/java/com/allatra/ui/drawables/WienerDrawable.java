/*
 * Paints a horizontal pill-shaped progress bar. A full-width rounded track is drawn in the shadow
 * colour, then a rounded bar grows from the left edge with a width that follows the level. The
 * gradient shader is rebuilt on each draw across the full bounds, so the colours stay in place and
 * the bar shows more of them as it grows.
 */
package com.allatra.ui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.allatra.ui.views.view.Shade;

import java.util.List;

/**
 * A bar with round ends: the shadow fills the whole bar, and the progress, the part that the level
 * (0 to 10000) gives, is painted with the progress colours as a gradient from left to right.
 */
public class WienerDrawable extends Drawable {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int[] colors = {Color.BLACK, Color.BLACK};

    public WienerDrawable(Context context) {
        shadowPaint.setColor(Color.TRANSPARENT);
    }

    public void setProgressColors(List<Shade> shades) {
        // There are always at least two colours, as LinearGradient needs. One shade becomes
        // [shade, shade], an empty list becomes [black, black], and longer lists are copied in
        // order.
        int[] newColors = new int[Math.max(2, shades.size())];
        for (int i = 0; i < newColors.length; i++) {
            newColors[i] = shades.isEmpty() ? Color.BLACK : shades.get(Math.min(i, shades.size() - 1)).getDec();
        }
        colors = newColors;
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
        rect.set(getBounds());
        // A corner radius of half the height gives fully round ends.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        // The gradient spans the full width rather than the progress width, so each colour sits at
        // the same x at any level.
        progressPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
        // The width never drops below the height, so the round ends always form a full circle: a
        // 200x20 bar at level 500 would be 10 wide but is drawn 20 wide.
        rect.right = rect.left + Math.max(rect.height(), rect.width() * getLevel() / 10000f);
        // Level 0 skips the progress bar entirely; otherwise the minimum width would still draw a
        // dot.
        if (getLevel() > 0) canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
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
