/*
 * Straight line read from a JSON array. Indices 1 to 4 hold start and stop coordinates, 5 the
 * stroke width, 6 the color and 7 an optional dash list; index 0 is not read. x values scale with
 * width, while y values, stroke width and dashes scale with height.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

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

    private float[] dashes;

    private Paint paint;

    public CommandDrawLine(JsonArray kwargs) {
        Timber.d("create with %s", kwargs);

        rawStartX = new DimensionUnit(kwargs.get(1).getAsString());
        rawStartY = new DimensionUnit(kwargs.get(2).getAsString());
        rawStopX = new DimensionUnit(kwargs.get(3).getAsString());
        rawStopY = new DimensionUnit(kwargs.get(4).getAsString());
        rawStrokeWidth = new DimensionUnit(kwargs.get(5).getAsString());
        color = Color.parseColor(kwargs.get(6).getAsString());
        sourceColor = color;

        // Seven elements mean a solid line; rawDashes stays null and calculateCoordinates passes
        // that null on.
        if (kwargs.size() < 8) {
            return;
        }

        rawDashes = parseDashes(kwargs.get(7).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float width, float height) {
        startX = rawStartX.getSizeInPixel(context, width);
        startY = rawStartY.getSizeInPixel(context, height);
        stopX = rawStopX.getSizeInPixel(context, width);
        stopY = rawStopY.getSizeInPixel(context, height);
        // Width follows height, so line thickness keeps its size when only the view width changes.
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, height);

        dashes = calculateCoordinates(context, height, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        // Style stays at the default; Canvas.drawLine ignores fill style because a line has no
        // interior, and a 0 stroke width draws a one-pixel hairline.
        paint = createPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        applyDashPathEffect(paint, dashes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // All values come from onBuild and calculateCoordinates; drawing before both have run
        // fails on the null paint.
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
