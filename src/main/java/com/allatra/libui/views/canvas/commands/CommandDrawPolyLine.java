/*
 * Stroked open path through a list of points, and the base class for CommandDrawPolygon. The JSON
 * array holds points at index 1, stroke width at 2, color at 3 and optional dashes at 4.
 * calculateCoordinates turns points to pixels, and onBuild traces them into a Path with a stroke
 * Paint. Fields are package or protected so subclasses can fill and reshape them.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CommandDrawPolyLine extends CanvasCommand {

    /**
     * Left package-visible so subclass constructors can fill it directly.
     */
    List <Holder2 <DimensionUnit, DimensionUnit>> rawPointList = new ArrayList <>();

    List <PointF> pointList = new ArrayList <>();

    /**
     * Defaults to 0px so subclasses that skip the JSON constructor still get a usable stroke
     * width.
     */
    private DimensionUnit rawStrokeWidth = new DimensionUnit((float) 0, "px");

    protected int color;
    protected int sourceColor;

    private DimensionUnit[] rawDashes;

    private float strokeWidth;

    private float[] dashes;

    Paint paint;

    Path path;

    /**
     * Leaves points empty, color 0 and dashes null; subclasses fill in what they need.
     */
    CommandDrawPolyLine() {

    }

    public CommandDrawPolyLine(JsonArray kwargs) {
        Timber.d("create with %s", kwargs);

        JsonArray rawPoints = kwargs.get(1).getAsJsonArray();

        for (int i = 0; i < rawPoints.size(); i++) {
            // Each point is a two-element array of x then y strings; extra elements are ignored.
            JsonArray pointArray = rawPoints.get(i).getAsJsonArray();
            DimensionUnit x = new DimensionUnit(pointArray.get(0).getAsString());
            DimensionUnit y = new DimensionUnit(pointArray.get(1).getAsString());
            rawPointList.add(new Holder2 <>(x, y));
        }

        rawStrokeWidth = new DimensionUnit(kwargs.get(2).getAsString());
        color = Color.parseColor(kwargs.get(3).getAsString());
        sourceColor = color;

        if (kwargs.size() < 5) {
            return;
        }

        rawDashes = parseDashes(kwargs.get(4).getAsJsonArray());
    }

    @Override
    public void calculateCoordinates(Context context, float width, float height) {
        strokeWidth = rawStrokeWidth.getSizeInPixel(context, height);
        pointList = calculatePoints(context, width, height, rawPointList);
        dashes = calculateCoordinates(context, height, rawDashes);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        color = colorReplacer.getReplacedColor(sourceColor);
    }

    @Override
    public void onBuild() {
        path = new Path();

        // The first point starts the path and each later one adds a segment; points
        // (0,0),(10,0),(10,10) give two segments, and an empty list gives an empty path.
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
        // STROKE is set explicitly; subclasses that want a fill change it after calling this.
        paint.setStyle(Paint.Style.STROKE);

        applyDashPathEffect(paint, dashes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
