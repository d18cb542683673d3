/*
 * Base type for one drawing step of a CanvasView, built from a JSON array whose first element the
 * subclass constructors do not read. CanvasView calls replaceColors whenever the commands or the
 * replacer are set. Once width and height are both positive, it calls calculateCoordinates and
 * then onBuild, and it calls onDraw each time the view draws. onDraw reads the path and paint that
 * onBuild made, so onBuild must run first. The helpers convert DimensionUnit values to pixels and
 * build shared paints and dash effects.
 */
package com.allatra.ui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.allatra.ui.drawables.vector.ColorReplacer;
import com.allatra.ui.views.view.DimensionUnit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * In calculateCoordinates() commands calculate the pixel coordinates
 * for the given view size.
 */
public abstract class CanvasCommand {

    public abstract void calculateCoordinates(Context context, float w, float h);

    public abstract void replaceColors(ColorReplacer colorReplacer);

    public abstract void onDraw(Canvas canvas);

    public abstract void onBuild();

    /**
     * Every dash value is measured against h only. A null array gives null, which
     * applyDashPathEffect treats as no dash effect.
     */
    float[] calculateCoordinates(Context context, float h, DimensionUnit[] values) {
        if (values == null) {
            return null;
        }
        float[] floats = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            floats[i] = values[i].getSizeInPixel(context, h);
        }
        return floats;
    }

    List<PointF> calculatePoints(Context context, float w, float h,
            List<Pair<DimensionUnit, DimensionUnit>> rawPointList) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < rawPointList.size(); i++) {
            Pair<DimensionUnit, DimensionUnit> rawPoint = rawPointList.get(i);
            PointF point = new PointF();
            // x is measured against the width and y against the height, so one unit string can
            // give different pixel values on each axis.
            point.x = rawPoint.getFirst().getSizeInPixel(context, w);
            point.y = rawPoint.getSecond().getSizeInPixel(context, h);
            points.add(point);
        }
        return points;
    }

    Paint createPaint() {
        // A fresh anti-aliased paint is made on each build, so a rebuild carries over no style,
        // color or effect from the last one.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        return paint;
    }

    DimensionUnit[] parseDashes(JsonArray jsonValues) {
        DimensionUnit[] values = new DimensionUnit[jsonValues.size()];
        for (int i = 0; i < jsonValues.size(); i++) {
            values[i] = new DimensionUnit(jsonValues.get(i).getAsString());
        }
        return values;
    }

    void applyDashPathEffect(Paint paint, float[] dashes) {
        if (dashes == null) {
            return;
        }
        // The intervals alternate on and off lengths in pixels, and the phase is 0.
        paint.setPathEffect(new DashPathEffect(dashes, 0));
    }

    /**
     * With SOURCE retention the annotation is gone after compiling, and only the string keys
     * remain at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandType {

        String CommandTypeUndefined = "";
        String CommandTypeClearRect = "clearRect";
        String CommandTypeDrawArc = "drawArc";
        String CommandTypeDrawLine = "drawLine";
        String CommandTypeDrawPolygon = "drawPolygon";
        String CommandTypeDrawPolyline = "drawPolyline";
        String CommandTypeDrawRoundedFrame = "drawRoundedFrame";
        String CommandTypeFillPolygon = "fillPolygon";
        String CommandTypeRadialGradient = "fillPolygonWithRadialGradient";
    }

}
