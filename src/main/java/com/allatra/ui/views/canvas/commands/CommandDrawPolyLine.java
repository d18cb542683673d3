/*
 * Strokes an open path through a list of points read from a JSON array, with an optional dash
 * pattern. It is the base of the closed and filled polygon commands. calculateCoordinates turns
 * the stroke width, points and dashes into pixels, onBuild joins the points into the path and
 * makes the stroke paint, and onDraw draws them.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class CommandDrawPolyLine extends CanvasCommand {

    /**
     * These fields are package-level and protected so that subclasses can fill in points and color
     * from their own JSON layouts and reach the built path and paint.
     */
    List<Pair<DimensionUnit, DimensionUnit>> rawPointList = new ArrayList<>();
    List<PointF> pointList = new ArrayList<>();
    protected int color;
    protected int sourceColor;
    Path path;
    Paint paint;
    private DimensionUnit rawStrokeWidth = new DimensionUnit(0f, "px");
    private float strokeWidth;
    private float[] dashes;
    private DimensionUnit[] rawDashes;

    /**
     * Leaves no points, a 0 px stroke width and no dashes, for subclasses that parse their own
     * JSON.
     */
    CommandDrawPolyLine() {
    }

    /**
     * JSON layout: 1 is a list of [x, y] unit strings, 2 is the stroke width, 3 is the color, and
     * 4 holds an optional dash array.
     */
    public CommandDrawPolyLine(JsonArray jsonValues) {
        Timber.d("create with %s", jsonValues);
        JsonArray jsonPointList = jsonValues.get(1).getAsJsonArray();
        for (int i = 0; i < jsonPointList.size(); i++) {
            JsonArray pointArray = jsonPointList.get(i).getAsJsonArray();
            rawPointList.add(new Pair<>(new DimensionUnit(pointArray.get(0).getAsString()),
                    new DimensionUnit(pointArray.get(1).getAsString())));
        }

        rawStrokeWidth = new DimensionUnit(jsonValues.get(2).getAsString());
        color = Color.parseColor(jsonValues.get(3).getAsString());
        sourceColor = color;
        if (jsonValues.size() < 5) {
            return;
        }
        rawDashes = parseDashes(jsonValues.get(4).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float w, float h) {
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, h);
        pointList = calculatePoints(context, w, h, rawPointList);
        dashes = calculateCoordinates(context, h, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onBuild() {
        path = new Path();
        // The first point starts the path and each later point adds a segment. The path is left
        // open, and an empty list gives an empty path that draws nothing.
        for (int i = 0; i < pointList.size(); i++) {
            PointF point = pointList.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }

        paint = createPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        applyDashPathEffect(paint, dashes);
    }
}
