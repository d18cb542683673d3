/*
 * Stroked circular arc read from a JSON array. Indices 1 to 7 hold center x, center y, radius,
 * start and end angle in radians, stroke width and color, and index 8 an optional dash list. Index
 * 0 is not read here.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

import timber.log.Timber;

public class CommandDrawArc extends CanvasCommand {

    private DimensionUnit rawX;

    private DimensionUnit rawY;

    private DimensionUnit rawRadius;

    private float startRawAngle;

    private float endRawAngle;

    private DimensionUnit rawStrokeWidth;

    private int color;
    private int sourceColor;

    private DimensionUnit[] rawDashes;

    private float x;

    private float y;

    private float radius;

    private float startAngle;

    private float endAngle;

    private float strokeWidth;

    private float[] dashes;

    private RectF oval;

    private Paint paint;

    public CommandDrawArc(JsonArray kwargs) {
        Timber.d("create with %s", kwargs);

        rawX = new DimensionUnit(kwargs.get(1).getAsString());
        rawY = new DimensionUnit(kwargs.get(2).getAsString());
        rawRadius = new DimensionUnit(kwargs.get(3).getAsString());
        startRawAngle = kwargs.get(4).getAsFloat();
        endRawAngle = kwargs.get(5).getAsFloat();
        rawStrokeWidth = new DimensionUnit(kwargs.get(6).getAsString());
        color = Color.parseColor(kwargs.get(7).getAsString());
        sourceColor = color;

        if (kwargs.size() < 9) {
            return;
        }

        rawDashes = parseDashes(kwargs.get(8).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float width, float height) {
        // Angles arrive in radians and Canvas.drawArc wants degrees.
        float startDegrees = (float) Math.toDegrees(startRawAngle);
        float endDegrees = (float) Math.toDegrees(endRawAngle);

        // Raises the end until the sweep is not negative; start 90°, end 0° gives end 360°, a 270°
        // sweep.
        while (endDegrees < startDegrees) {
            endDegrees += 360;
        }

        // Canvas angles run clockwise from 3 o'clock, so starting at -end and sweeping end-start
        // traces the counterclockwise y-up span; start 0°, end 90° draws from 12 o'clock clockwise
        // to 3 o'clock.
        startAngle = -1 * endDegrees;
        endAngle = endDegrees - startDegrees;

        x = rawX.getSizeInPixel(context, width);
        y = rawY.getSizeInPixel(context, height);
        // Radius, stroke width and dashes scale with height only, so the arc stays circular when
        // the view is not square.
        radius = rawRadius.getSizeInPixel(context, height);
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, height);

        dashes = calculateCoordinates(context, height, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        // drawArc needs the circle's bounding square, not its center.
        oval = new RectF(x - radius, y - radius, x + radius, y + radius);

        paint = createPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        applyDashPathEffect(paint, dashes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // useCenter is false, so no lines to the center are drawn.
        canvas.drawArc(oval, startAngle, endAngle, false, paint);
    }
}
