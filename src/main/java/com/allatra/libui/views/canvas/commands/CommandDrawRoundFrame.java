/*
 * Draws a filled rounded-rectangle frame: the ring between an outer and an inner rounded
 * rectangle, in one color. The constructor reads ten dimension strings and a color string from a
 * JSON array. calculateCoordinates turns those dimensions into pixels against the full width and
 * height, and onBuild makes the path and paint from the pixel values. onDraw then paints the
 * prebuilt path. Coordinates and any color replacement must therefore come before onBuild, and
 * onBuild before onDraw, because path and paint are null until built.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

import timber.log.Timber;

public class CommandDrawRoundFrame extends CanvasCommand {

    private int color;
    /**
     * Keeps the parsed color so every replacement maps from the original value, never from a color
     * that was already replaced.
     */
    private int sourceColor;

    private Path path;
    private Paint paint;

    private DimensionUnit rawOuterSX;
    private DimensionUnit rawOuterSY;
    private DimensionUnit rawOuterEX;
    private DimensionUnit rawOuterEY;
    private DimensionUnit rawOuterRadius;

    private DimensionUnit rawInnerSX;
    private DimensionUnit rawInnerSY;
    private DimensionUnit rawInnerEX;
    private DimensionUnit rawInnerEY;
    private DimensionUnit rawInnerRadius;

    private float outerSX;
    private float outerSY;
    private float outerEX;
    private float outerEY;
    private float outerRadius;

    private float innerSX;
    private float innerSY;
    private float innerEX;
    private float innerEY;
    private float innerRadius;

    public CommandDrawRoundFrame(JsonArray data) {
        Timber.d("create with %s", data);
        // Element 0 is skipped. Elements 1 to 5 are outer start x, start y, end x, end y and
        // radius, 6 to 10 are the same for the inner rectangle, and 11 is the color, so the array
        // needs at least 12 elements.
        int index = 1;
        rawOuterSX = new DimensionUnit(data.get(index++).getAsString());
        rawOuterSY = new DimensionUnit(data.get(index++).getAsString());
        rawOuterEX = new DimensionUnit(data.get(index++).getAsString());
        rawOuterEY = new DimensionUnit(data.get(index++).getAsString());
        rawOuterRadius = new DimensionUnit(data.get(index++).getAsString());

        rawInnerSX = new DimensionUnit(data.get(index++).getAsString());
        rawInnerSY = new DimensionUnit(data.get(index++).getAsString());
        rawInnerEX = new DimensionUnit(data.get(index++).getAsString());
        rawInnerEY = new DimensionUnit(data.get(index++).getAsString());
        rawInnerRadius = new DimensionUnit(data.get(index++).getAsString());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails construction.
        color = Color.parseColor(data.get(index++).getAsString());
        sourceColor = color;
    }

    @Override
    public void calculateCoordinates(Context context, float widthFullSize, float heightFullSize) {
        outerSX = rawOuterSX.getSizeInPixel(context, widthFullSize);
        outerSY = rawOuterSY.getSizeInPixel(context, heightFullSize);
        outerEX = rawOuterEX.getSizeInPixel(context, widthFullSize);
        outerEY = rawOuterEY.getSizeInPixel(context, heightFullSize);
        // Both corner radii resolve against the height, not the width, so a relative radius
        // follows the vertical size.
        outerRadius = rawOuterRadius.getSizeInPixel(context, heightFullSize);

        innerSX = rawInnerSX.getSizeInPixel(context, widthFullSize);
        innerSY = rawInnerSY.getSizeInPixel(context, heightFullSize);
        innerEX = rawInnerEX.getSizeInPixel(context, widthFullSize);
        innerEY = rawInnerEY.getSizeInPixel(context, heightFullSize);
        innerRadius = rawInnerRadius.getSizeInPixel(context, heightFullSize);
    }

    @Override
    public void replaceColors(ColorReplacer replacer) {
        // The new color only reaches the paint at the next onBuild, because the paint's color is
        // set there.
        color = replacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        path = new Path();
        // Both rectangles are wound clockwise; the fill rule set below decides what is filled, not
        // the winding.
        path.addRoundRect(new RectF(outerSX, outerSY, outerEX, outerEY), outerRadius, outerRadius, Path.Direction.CW);
        path.addRoundRect(new RectF(innerSX, innerSY, innerEX, innerEY), innerRadius, innerRadius, Path.Direction.CW);
        // Even-odd filling leaves points inside both rectangles unfilled. Example: outer
        // (0,0,100,100) and inner (10,10,90,90) fill a 10-pixel band and leave the middle hollow.
        path.setFillType(Path.FillType.EVEN_ODD);
        paint = createPaint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
