/*
 * Draws one straight line between two points read from a JSON array, with an optional dash
 * pattern. calculateCoordinates turns the raw DimensionUnit values into pixels, onBuild makes the
 * paint, and onDraw draws the segment with it.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

import timber.log.Timber;

public class CommandDrawLine extends CanvasCommand {

    private DimensionUnit rawStartX;
    private DimensionUnit rawStartY;
    private DimensionUnit rawStopX;
    private DimensionUnit rawStopY;
    private DimensionUnit rawStrokeWidth;
    private int color;
    private int sourceColor;
    private DimensionUnit[] rawDashes;

    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private float strokeWidth;
    private Paint paint;
    private float[] dashes;

    /**
     * JSON layout: 1 is start x, 2 is start y, 3 is stop x, 4 is stop y, 5 is the stroke width, 6
     * is the color, and 7 holds an optional dash array.
     */
    public CommandDrawLine(JsonArray jsonValues) {
        Timber.d("create with %s", jsonValues);
        rawStartX = new DimensionUnit(jsonValues.get(1).getAsString());
        rawStartY = new DimensionUnit(jsonValues.get(2).getAsString());
        rawStopX = new DimensionUnit(jsonValues.get(3).getAsString());
        rawStopY = new DimensionUnit(jsonValues.get(4).getAsString());
        rawStrokeWidth = new DimensionUnit(jsonValues.get(5).getAsString());
        color = Color.parseColor(jsonValues.get(6).getAsString());
        sourceColor = color;
        if (jsonValues.size() < 8) {
            return;
        }
        rawDashes = parseDashes(jsonValues.get(7).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float w, float h) {
        startX = rawStartX.getSizeInPixel(context, w);
        startY = rawStartY.getSizeInPixel(context, h);
        // x values are measured against the width, while y values, the stroke width and the dashes
        // are measured against the height.
        stopX = rawStopX.getSizeInPixel(context, w);
        stopY = rawStopY.getSizeInPixel(context, h);
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, h);
        dashes = calculateCoordinates(context, h, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        // Mapping starts from the parsed color each time, so each new replacer works on the
        // original value.
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        // No style is set, because drawLine strokes the segment with the paint's stroke width
        // whatever the style.
        paint = createPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        applyDashPathEffect(paint, dashes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
