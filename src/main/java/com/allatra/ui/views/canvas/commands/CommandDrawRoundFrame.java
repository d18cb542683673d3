/*
 * Draws a rounded rectangle with a smaller rounded rectangle cut out of it, filled in one colour.
 * The geometry stays as DimensionUnits until calculateCoordinates resolves it to pixels against
 * the parent size. onBuild then builds the Path and Paint from those pixels and the current
 * colour, and onDraw paints them. onBuild reads the pixel fields, and path and paint stay null
 * until onBuild runs, so the calls must come in that order.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

import timber.log.Timber;

public class CommandDrawRoundFrame extends CanvasCommand {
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

    private int color;
    private int sourceColor;
    private Path path;
    private Paint paint;

    /**
     * Reads array positions 1 to 11 and leaves position 0 unused. They are outer start x, start y,
     * end x, end y and radius, the same five for the inner rectangle, then the colour string.
     */
    public CommandDrawRoundFrame(JsonArray array) {
        Timber.d("create with %s", array);

        this.rawOuterSX = new DimensionUnit(array.get(1).getAsString());
        this.rawOuterSY = new DimensionUnit(array.get(2).getAsString());
        this.rawOuterEX = new DimensionUnit(array.get(3).getAsString());
        this.rawOuterEY = new DimensionUnit(array.get(4).getAsString());
        this.rawOuterRadius = new DimensionUnit(array.get(5).getAsString());

        this.rawInnerSX = new DimensionUnit(array.get(6).getAsString());
        this.rawInnerSY = new DimensionUnit(array.get(7).getAsString());
        this.rawInnerEX = new DimensionUnit(array.get(8).getAsString());
        this.rawInnerEY = new DimensionUnit(array.get(9).getAsString());
        this.rawInnerRadius = new DimensionUnit(array.get(10).getAsString());

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails here.
        this.color = Color.parseColor(array.get(11).getAsString());
        // Keeps the parsed colour so that each replacement maps from it, not from an earlier
        // replacement.
        this.sourceColor = this.color;
    }

    @Override
    public void calculateCoordinates(Context context, float parentWidth, float parentHeight) {
        outerSX = rawOuterSX.getSizeInPixel(context, parentWidth);
        outerSY = rawOuterSY.getSizeInPixel(context, parentHeight);
        outerEX = rawOuterEX.getSizeInPixel(context, parentWidth);
        outerEY = rawOuterEY.getSizeInPixel(context, parentHeight);
        // The radius is resolved against the parent height, like the y values, so a
        // parent-relative radius follows height, not width.
        outerRadius = rawOuterRadius.getSizeInPixel(context, parentHeight);

        innerSX = rawInnerSX.getSizeInPixel(context, parentWidth);
        innerSY = rawInnerSY.getSizeInPixel(context, parentHeight);
        innerEX = rawInnerEX.getSizeInPixel(context, parentWidth);
        innerEY = rawInnerEY.getSizeInPixel(context, parentHeight);
        innerRadius = rawInnerRadius.getSizeInPixel(context, parentHeight);
    }

    @Override
    public void replaceColors(ColorReplacer replacer) {
        color = replacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        path = new Path();
        path.addRoundRect(new RectF(outerSX, outerSY, outerEX, outerEY), outerRadius, outerRadius,
                Path.Direction.CW);
        path.addRoundRect(new RectF(innerSX, innerSY, innerEX, innerEY), innerRadius, innerRadius,
                Path.Direction.CW);
        // Both rectangles wind clockwise, so the default winding fill would paint the inner one as
        // well. Even-odd leaves the overlap unpainted, which cuts the inner shape out as a hole.
        path.setFillType(Path.FillType.EVEN_ODD);

        paint = createPaint();
        // The colour is copied into the Paint here, so a replaceColors call made after onBuild
        // shows no effect until onBuild runs again.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
