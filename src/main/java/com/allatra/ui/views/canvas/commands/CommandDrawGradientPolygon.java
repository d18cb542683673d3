/*
 * Fills a closed polygon with a radial gradient that runs from a center color to an edge color.
 * calculateCoordinates turns the raw points, the gradient center and the radius into pixels.
 * onBuild traces the outline into a path and builds the shading paint, and onDraw fills the path
 * with that paint.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class CommandDrawGradientPolygon extends CanvasCommand {

    private List<Pair<DimensionUnit, DimensionUnit>> rawPointList = new ArrayList<>();
    private List<PointF> pointList = new ArrayList<>();
    private DimensionUnit rawCenterX;
    private DimensionUnit rawCenterY;
    private DimensionUnit rawRadius;
    private float centerX;
    private float centerY;
    private float radius;
    private int centerColor;
    private int sourceCenterColor;
    private int edgeColor;
    private int sourceEdgeColor;

    private Paint gradientPaint;
    private Paint pathPaint;
    private Path path;

    /**
     * JSON layout: 1 is a list of [x, y] unit strings, 5 and 6 are the gradient center, 7 is the
     * radius, 8 is the center color and 9 is the edge color; elements 2 to 4 are not read.
     */
    public CommandDrawGradientPolygon(JsonArray jsonArray) {
        Timber.d("create with %s", jsonArray);
        JsonArray jsonPointList = jsonArray.get(1).getAsJsonArray();
        for (int i = 0; i < jsonPointList.size(); i++) {
            JsonArray pointArray = jsonPointList.get(i).getAsJsonArray();
            rawPointList.add(new Pair<>(new DimensionUnit(pointArray.get(0).getAsString()),
                    new DimensionUnit(pointArray.get(1).getAsString())));
        }

        rawCenterX = new DimensionUnit(jsonArray.get(5).getAsString());
        rawCenterY = new DimensionUnit(jsonArray.get(6).getAsString());
        rawRadius = new DimensionUnit(jsonArray.get(7).getAsString());
        centerColor = Color.parseColor(jsonArray.get(8).getAsString());
        sourceCenterColor = centerColor;
        edgeColor = Color.parseColor(jsonArray.get(9).getAsString());
        sourceEdgeColor = edgeColor;
    }

    @Override
    public void calculateCoordinates(Context context, float w, float h) {
        pointList = calculatePoints(context, w, h, rawPointList);
        centerX = rawCenterX.getSizeInPixel(context, w);
        centerY = rawCenterY.getSizeInPixel(context, h);
        // The radius is measured against the height only. RadialGradient throws
        // IllegalArgumentException if the radius is not positive.
        radius = rawRadius.getSizeInPixel(context, h);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        centerColor = colorReplacer.getReplacedColor(sourceCenterColor);
        edgeColor = colorReplacer.getReplacedColor(sourceEdgeColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, gradientPaint);
    }

    @Override
    public void onBuild() {
        path = new Path();
        // Both bounds start at 0 and can only decrease, so each ends as the smallest point
        // coordinate on its axis or 0, whichever is lower.
        float xBound = 0;
        float yBound = 0;
        for (int i = 0; i < pointList.size(); i++) {
            PointF point = pointList.get(i);
            float x = point.x;
            float y = point.y;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            xBound = Math.min(xBound, x);
            yBound = Math.min(yBound, y);
        }
        path.close();
        // The gradient center is offset by those bounds. Points (10, 20) and (50, 5) keep both
        // bounds at 0, so the center stays at centerX, centerY, while a point at x -5 moves it 5
        // pixels left. CLAMP paints everything past the radius in the edge color.
        RadialGradient gradient = new RadialGradient(xBound + centerX, yBound + centerY, radius, centerColor,
                edgeColor, Shader.TileMode.CLAMP);

        // The default FILL style paints the whole closed path, and dithering smooths banding in
        // the gradient.
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        gradientPaint.setDither(true);
        gradientPaint.setShader(gradient);

        pathPaint = createPaint();
        pathPaint.setColor(centerColor);
    }
}
