/*
 * Base class for one drawing step on a CanvasView, plus helpers its subclasses share. A command
 * keeps its geometry as DimensionUnit values until calculateCoordinates turns them into pixels for
 * a given view size. onBuild then creates the Path and Paint objects, so onDraw only issues the
 * canvas call. replaceColors sets the working color from the parsed one, and CanvasView runs it
 * before building because onBuild reads that color.
 */
package com.allatra.libui.views.canvas.commands;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.StringDef;

import com.google.gson.JsonArray;
import com.allatra.commons.utils.rx.Holder2;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.views.view.DimensionUnit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class CanvasCommand {

    /**
     * Converts each unit against the same reference length; subclasses pass the view height for
     * dash lengths. A null input yields null, which applyDashPathEffect reads as a solid line.
     */
    float[] calculateCoordinates(Context context, float relateWidth, DimensionUnit[] units) {
        if (units == null) {
            return null;
        }

        float[] result = new float[units.length];

        for (int i = 0; i < units.length; i++) {
            result[i] = units[i].getSizeInPixel(context, relateWidth);
        }

        return result;
    }

    /**
     * Each x is measured against the width and each y against the height; an empty list gives an
     * empty result.
     */
    List <PointF> calculatePoints(Context context, float width, float height, List <Holder2 <DimensionUnit, DimensionUnit>> rawPointList) {
        List <PointF> result = new ArrayList <>();

        for (int i = 0; i < rawPointList.size(); i++) {
            Holder2 <DimensionUnit, DimensionUnit> holder = rawPointList.get(i);
            PointF point = new PointF();

            point.x = holder.var1.getSizeInPixel(context, width);
            point.y = holder.var2.getSizeInPixel(context, height);

            result.add(point);
        }

        return result;
    }

    Paint createPaint() {
        Paint result = new Paint();

        result.setAntiAlias(true);

        return result;
    }

    /**
     * Every element must be a JSON primitive readable as a string, or getAsString throws.
     */
    DimensionUnit[] parseDashes(JsonArray rawArray) {
        DimensionUnit[] result = new DimensionUnit[rawArray.size()];

        for (int i = 0; i < rawArray.size(); i++) {
            result[i] = new DimensionUnit(rawArray.get(i).getAsString());
        }

        return result;
    }

    /**
     * Android's DashPathEffect expects an even number of on/off lengths, at least two; the phase
     * of 0 starts the pattern at the path's beginning.
     */
    void applyDashPathEffect(Paint paint, float[] dashes) {
        if (dashes == null) {
            return;
        }

        paint.setPathEffect(new DashPathEffect(dashes, 0));
    }

    /**
     * Must run after calculateCoordinates and replaceColors, since it reads the pixel values and
     * current color they set.
     */
    public abstract void onBuild();

    public abstract void onDraw(Canvas canvas);

    /**
     * Width and height are the view's size in pixels; CanvasView calls this only when both are
     * positive.
     */
    public abstract void calculateCoordinates(Context context, float width, float height);

    public abstract void replaceColors(ColorReplacer colorReplacer);

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({CommandType.CommandTypeUndefined,
                CommandType.CommandTypeDrawLine,
                CommandType.CommandTypeDrawArc,
                CommandType.CommandTypeDrawRoundedFrame,
                CommandType.CommandTypeClearRect,
                CommandType.CommandTypeDrawPolyline,
                CommandType.CommandTypeFillPolygon,
                CommandType.CommandTypeDrawPolygon,
                CommandType.CommandTypeRadialGradient})
    public @interface CommandType {
        String CommandTypeUndefined = "";

        String CommandTypeDrawLine = "drawLine";

        String CommandTypeDrawArc = "drawArc";

        String CommandTypeDrawRoundedFrame = "drawRoundedFrame";

        String CommandTypeClearRect = "clearRect";

        String CommandTypeDrawPolyline = "drawPolyline";

        String CommandTypeFillPolygon = "fillPolygon";

        String CommandTypeDrawPolygon = "drawPolygon";

        // The constant's name and its string value differ; the string is the value compared at
        // parse time.
        String CommandTypeRadialGradient = "fillPolygonWithRadialGradient";
    }
}
