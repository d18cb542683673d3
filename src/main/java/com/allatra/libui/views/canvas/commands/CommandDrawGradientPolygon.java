/*
 * Fills a closed polygon with a radial gradient. Index 1 holds points, indices 5 to 7 hold
 * gradient center x, y and radius, and 8 and 9 hold the center and edge colors; indices 2 to 4 are
 * not read. After pixel conversion, onBuild traces the path and builds a CLAMP RadialGradient, so
 * past the radius the fill stays at the edge color.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.google.gson.JsonArray;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CommandDrawGradientPolygon extends CanvasCommand {

    private Paint gradientPaint;

    private Paint pathPaint;

    private Path path;

    private List <Holder2 <DimensionUnit, DimensionUnit>> rawPointList = new ArrayList <>();

    private List <PointF> pointList = new ArrayList <>();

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

    public CommandDrawGradientPolygon(JsonArray kwargs) {
        Timber.d("create with %s", kwargs);

        JsonArray rawPoints = kwargs.get(1).getAsJsonArray();

        for (int i = 0; i < rawPoints.size(); i++) {
            JsonArray pointArray = rawPoints.get(i).getAsJsonArray();
            DimensionUnit x = new DimensionUnit(pointArray.get(0).getAsString());
            DimensionUnit y = new DimensionUnit(pointArray.get(1).getAsString());
            rawPointList.add(new Holder2 <>(x, y));
        }

        // Center x is later scaled by width, center y and radius by height.
        rawCenterX = new DimensionUnit(kwargs.get(5).getAsString());
        rawCenterY = new DimensionUnit(kwargs.get(6).getAsString());
        rawRadius = new DimensionUnit(kwargs.get(7).getAsString());
        centerColor = Color.parseColor(kwargs.get(8).getAsString());
        sourceCenterColor = centerColor;
        edgeColor = Color.parseColor(kwargs.get(9).getAsString());
        sourceEdgeColor = edgeColor;
    }

    @Override
    public void calculateCoordinates(Context context, float width, float height) {
        pointList = calculatePoints(context, width, height, rawPointList);
        centerX = rawCenterX.getSizeInPixel(context, width);
        centerY = rawCenterY.getSizeInPixel(context, height);
        radius = rawRadius.getSizeInPixel(context, height);
    }

    @Override
    public void replaceColors(ColorReplacer colorReplacer) {
        // Both stops are recolored independently, each from the color it was parsed with.
        centerColor = colorReplacer.getReplacedColor(sourceCenterColor);
        edgeColor = colorReplacer.getReplacedColor(sourceEdgeColor);
    }

    @Override
    public void onBuild() {
        path = new Path();

        // The origin starts at 0 and only moves when a point has a negative coordinate, so for
        // all-positive points the gradient center stays at (centerX, centerY).
        float originX = 0;
        float originY = 0;

        for (int i = 0; i < pointList.size(); i++) {
            PointF point = pointList.get(i);

            float x = point.x;
            float y = point.y;

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            // Example: points (10,20) and (-8,4) give originX -8 and originY 0, shifting the
            // gradient center 8 pixels left.
            originX = Math.min(originX, x);
            originY = Math.min(originY, y);
        }

        path.close();

        // Android's RadialGradient requires a positive radius, so a radius that converts to 0 or
        // less fails here, during onBuild.
        RadialGradient gradient = new RadialGradient(originX + centerX, originY + centerY, radius, centerColor, edgeColor, Shader.TileMode.CLAMP);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Dithering reduces visible banding between the two color stops.
        gradientPaint.setDither(true);
        gradientPaint.setShader(gradient);

        pathPaint = createPaint();
        pathPaint.setColor(centerColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Default Paint style is FILL, so the gradient covers the polygon's interior.
        canvas.drawPath(path, gradientPaint);
    }
}
