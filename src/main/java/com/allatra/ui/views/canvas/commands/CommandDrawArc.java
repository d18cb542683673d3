/*
 * Strokes a circular arc from a center, a radius and two angles read from a JSON array, with an
 * optional dash pattern. calculateCoordinates turns the raw units into pixels and converts the
 * angles for Canvas.drawArc. onBuild makes the bounding square and the stroke paint that onDraw
 * uses.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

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

    private float startAngle;
    private float x;
    private float y;
    private float radius;
    private float strokeWidth;
    private RectF oval;
    private float endAngle;
    private float[] dashes;
    private Paint paint;

    /**
     * JSON layout: 1 is x, 2 is y, 3 is the radius, 4 and 5 are the start and end angles as
     * numbers, 6 is the stroke width, 7 is the color, and 8 holds an optional dash array.
     * Color.parseColor throws IllegalArgumentException on a color string it cannot read.
     */
    public CommandDrawArc(JsonArray jsonValues) {
        Timber.d("create with %s", jsonValues);
        rawX = new DimensionUnit(jsonValues.get(1).getAsString());
        rawY = new DimensionUnit(jsonValues.get(2).getAsString());
        rawRadius = new DimensionUnit(jsonValues.get(3).getAsString());
        startRawAngle = jsonValues.get(4).getAsFloat();
        endRawAngle = jsonValues.get(5).getAsFloat();
        rawStrokeWidth = new DimensionUnit(jsonValues.get(6).getAsString());
        color = Color.parseColor(jsonValues.get(7).getAsString());
        sourceColor = color;
        if (jsonValues.size() < 9) {
            return;
        }
        rawDashes = parseDashes(jsonValues.get(8).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float w, float h) {
        // Raw angles are radians counterclockwise; drawArc takes degrees clockwise.
        float startDegrees = (float) Math.toDegrees(startRawAngle);
        float endDegrees = (float) Math.toDegrees(endRawAngle);
        // Whole turns are added until the end is not below the start, so the sweep is never
        // negative; equal angles give a sweep of 0.
        while (endDegrees < startDegrees) {
            endDegrees += 360f;
        }
        // Example: a start of 0 and an end of π/2 give 0 and 90 degrees, so startAngle is -90 and
        // the sweep is 90. A start of 3π/2 and an end of 0 give 270 and then 360 after one turn,
        // so startAngle is -360 and the sweep is 90.
        startAngle = -1 * endDegrees;
        endAngle = endDegrees - startDegrees;

        x = rawX.getSizeInPixel(context, w);
        y = rawY.getSizeInPixel(context, h);
        // The radius, stroke width and dashes are measured against the height, while x uses the
        // width.
        radius = rawRadius.getSizeInPixel(context, h);
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, h);
        dashes = calculateCoordinates(context, h, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        // Mapping starts from the parsed sourceColor each time, so repeated replacements never
        // chain.
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        oval = new RectF(x - radius, y - radius, x + radius, y + radius);
        paint = createPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        applyDashPathEffect(paint, dashes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawArc(oval, startAngle, endAngle, false, paint);
    }
}
