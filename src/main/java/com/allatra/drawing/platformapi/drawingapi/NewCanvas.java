/*
 * Draws a list of JSON drawing commands onto the view; element 0 of each command array names the
 * operation. modify stores the array and calls parse, which builds Paint, Path and RectF objects
 * for each command and keeps them in storedObjects under keys made of the command index plus a
 * suffix. onDraw then walks the same array, reads coordinates straight from it and looks up the
 * prepared objects by index, so both passes must see the same commands. The invalidate at the end
 * of modify schedules the redraw.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCanvas extends View {
    protected static String[] requiredArgs = new String[] {"commands"};

    /**
     * Degrees per radian (180/π); onDraw multiplies the arc angles from the command by it.
     */
    final double RADIAN = 57.295779513;

    JSONArray commands = new JSONArray();
    /**
     * Keys are the command's index followed by "paint", "paint1", "paint2", "rect" or "path", so
     * the third command's paint is stored as "2paint"; parse clears and refills the map.
     */
    private HashMap<String, Object> storedObjects = new HashMap<>();

    protected NewCanvas(DrawingAPI mAPI, ViewGroup parent, JSONObject params, boolean isCalibrationNeeded) throws JSONException {
        // The public constructor passes false, so modify runs and the commands are parsed; when
        // true is passed, params are not applied here.
        super(mAPI, parent, params, true);
        if (!isCalibrationNeeded)
            modify (params);
    }

    protected String[] getRequiredArgs() {
        return requiredArgs;
    }

    public NewCanvas(DrawingAPI mAPI, ViewGroup parent, JSONObject params) throws JSONException {
        this(mAPI, parent, params, false);
    }

    @Override
    public void onDraw (Canvas c) {
        super.onDraw(c);
        try {
            // An exception in any command is caught outside the loop, so every later command is
            // skipped for this frame.
            for (int i=0;i<commands.length();i++) {
                JSONArray command = commands.getJSONArray(i);
                // Layout is [name, x1, y1, x2, y2, thickness, color, dashes]; only the coordinates
                // are read here, because the rest went into the stored paint.
                if (command.getString(0).equals("drawLine"))
                    drawLine(c, new double[] {command.getDouble(1), command.getDouble(2), command.getDouble(3), command.getDouble(4)}, (Paint) storedObjects.get(i+"paint"));
                if (command.getString(0).equals("drawPolyline")) {
                    JSONArray template = command.getJSONArray(1);
                    // N points give N-1 segments; fewer than two points draw nothing.
                    for (int j=0;j<template.length()-1;j++) {
                        JSONArray point1 = template.getJSONArray(j);
                        JSONArray point2 = template.getJSONArray(j+1);
                        drawLine(c, new double[] {point1.getDouble(0), point1.getDouble(1), point2.getDouble(0), point2.getDouble(1)}, (Paint) storedObjects.get(i+"paint"));
                    }
                }
                if (command.getString(0).equals("drawArc")) {
                    // Element 4 becomes end and element 5 becomes start, both in degrees. Example:
                    // end 1.5708 (about 90°) and start 0; the loop raises start to 360, so drawArc
                    // gets start angle -360 and a sweep of about 270.
                    double end = command.getDouble(4)*RADIAN;
                    double start = command.getDouble(5)*RADIAN;
                    // Adds whole turns until start is at least end, so the sweep start-end is
                    // never negative.
                    while ((start < end)) {
                        start += 360;
                    }
                    Paint paint = (Paint) storedObjects.get(i+"paint");
                    c.drawArc((RectF)storedObjects.get(i+"rect"), (float) -start, (float) (start-end), false, paint);
                }
                if (command.getString(0).contains("drawPolygon")) {
                    JSONArray template = command.getJSONArray(1);
                    for (int j=0;j<template.length()-1;j++) {
                        JSONArray point1 = template.getJSONArray(j);
                        JSONArray point2 = template.getJSONArray(j+1);
                        drawLine(c, new double[] {point1.getDouble(0), point1.getDouble(1), point2.getDouble(0), point2.getDouble(1)}, (Paint) storedObjects.get(i+"paint"));
                    }
                    // This is the closing edge from the last point back to the first. With one
                    // point it is a zero-length line, and an empty point list throws here.
                    JSONArray point1 = template.getJSONArray(0);
                    JSONArray point2 = template.getJSONArray(template.length()-1);
                    drawLine(c, new double[] {point1.getDouble(0), point1.getDouble(1), point2.getDouble(0), point2.getDouble(1)}, (Paint) storedObjects.get(i+"paint"));
                }
                if (command.getString(0).equals("fillPolygon")) {
                    c.drawPath((Path) storedObjects.get(i+"path"), (Paint) storedObjects.get(i+"paint"));
                }
                if (command.getString(0).contains("fillPolygonWithRadialGradient")) {
                    // Uses paint1, the gradient paint built in parse.
                    c.drawPath((Path) storedObjects.get(i+"path"), (Paint) storedObjects.get(i+"paint1"));
                }
                if (command.getString(0).contains("drawRoundedFrame")) {
                    Paint paint = (Paint) storedObjects.get(i+"paint");
                    c.drawPath((Path) storedObjects.get(i+"path"), paint);
                }
            }
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawLine (Canvas c, double[] params, Paint paint) {
        // Narrows the four doubles to floats for Canvas.drawLine.
        c.drawLine((float)params[0], (float)params[1], (float)params[2], (float)params[3], paint);
    }

    @Override
    public void modify (JSONObject params) throws JSONException {
        super.modify(params);
        // Only a warning is logged; the key is not removed and processing continues.
        if (params.has("backgroundColor"))
            Log.w("Allatra", "BUG: Canvas will not draw if bg color applied");
        if (params.has("commands")) {
            // The new array replaces the old one and parse rebuilds every stored object, since
            // onDraw looks them up by index.
            commands = params.getJSONArray("commands");
            parse();
        }

        // Requests a redraw on every call, whether or not the commands changed.
        this.invalidate();
    }

    /**
     * Each dash length is read with getInt, so 2.5 becomes 2, and is stored as a float. An empty
     * array leaves the paint without a path effect, giving a solid line. Phase 0 starts the
     * pattern at its first interval.
     */
    private static void setDashPathEffect(Paint paint, JSONArray dashes) {
        float[] array = new float[dashes.length()];
        try {
            for (int i=0;i<array.length;i++)
                array[i] = (float) dashes.getInt(i);
            if (array.length > 0)
                paint.setPathEffect(new DashPathEffect(array, 0));
        }   catch (JSONException e) {
            Log.w("Allatra", "BUG: This must not have happened, JS must have formed valid dashes array");
            e.printStackTrace();
        }
    }

    public void parse() {
        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
            Log.i("Canvas", "Parsing commands");
        // Cleared first so objects from an earlier, longer command list do not linger under
        // indices that now hold other commands.
        storedObjects.clear();
        try {
            // As in onDraw, one failing command ends the loop, so later commands get no stored
            // objects.
            for (int i=0;i<commands.length();i++) {
                JSONArray command = commands.getJSONArray(i);
                String cName = command.getString(0);
                if (cName.equals("drawLine")) {
                    // Thickness is at 5, color at 6 as a packed ARGB int, and dashes at 7.
                    int thickness = command.getInt(5);
                    int color = command.getInt(6);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStrokeWidth(thickness);
                    setDashPathEffect(paint, command.getJSONArray(7));
                    storedObjects.put(i+"paint", paint);
                }
                else if (cName.equals("drawPolyline")) {
                    // Layout is [name, points, thickness, color, dashes]; the paint is the same as
                    // for drawLine plus anti-aliasing.
                    int thickness = command.getInt(2);
                    int color = command.getInt(3);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStrokeWidth(thickness);
                    setDashPathEffect(paint, command.getJSONArray(4));
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint", paint);
                }
                else if (cName.equals("drawArc")) {
                    // Layout is [name, centerX, centerY, radius, end, start, thickness, color,
                    // dashes]; the angles are read only in onDraw.
                    int thickness = command.getInt(6);
                    int color = command.getInt(7);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStrokeWidth(thickness*(float)Math.sqrt(1));
                    // STROKE limits drawArc to an outline; with the default fill style the arc
                    // would be filled.
                    paint.setStyle(Paint.Style.STROKE);
                    setDashPathEffect(paint, command.getJSONArray(8));
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint", paint);
                    RectF rect = new RectF();
                    double x = command.getDouble(1);
                    double y = command.getDouble(2);
                    double r = command.getDouble(3);
                    // Math.sqrt(1) is 1, so the square spans r on each side of the center: x 50, y
                    // 40, r 10 gives (40, 30, 60, 50).
                    rect.set((float)(x-r*Math.sqrt(1)), (float)(y-r*Math.sqrt(1)), (float)(x+r*Math.sqrt(1)), (float)(y+r*Math.sqrt(1)));
                    storedObjects.put(i+"rect", rect);
                }
                else if (cName.equals("drawPolygon")) {
                    // Layout is [name, points, thickness, color, dashes], as for drawPolyline.
                    int thickness = command.getInt(2);
                    int color = command.getInt(3);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStrokeWidth(thickness);
                    setDashPathEffect(paint, command.getJSONArray(4));
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint", paint);
                }
                else if (cName.equals("fillPolygon")) {
                    // Layout is [name, points, color]; the polygon is prebuilt as a closed Path
                    // filled with the color. An empty point list throws at getJSONArray(0).
                    int color = command.getInt(2);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStrokeWidth(1);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint", paint);
                    Path p = new Path();
                    JSONArray template = command.getJSONArray(1);
                    JSONArray temp = template.getJSONArray(0);
                    p.moveTo((float) temp.getDouble(0), (float) temp.getDouble(1));
                    for (int j=1;j<template.length();j++) {
                        temp = template.getJSONArray(j);
                        p.lineTo((float)temp.getDouble(0), (float)temp.getDouble(1));
                    }
                    p.close();
                    storedObjects.put(i+"path", p);
                } else if (cName.equals("fillPolygonWithRadialGradient")) {
                    // Colors are read as long and cast to int, which keeps the low 32 bits. An
                    // ARGB value written as a positive number above Integer.MAX_VALUE therefore
                    // keeps the same color bits.
                    long color = command.getLong(8);
                    long colorEnd = command.getLong(9);
                    JSONArray template = command.getJSONArray(1);

                    Path p = new Path();

                    // Both start at 0, so they end as the smaller of 0 and the lowest coordinate.
                    // Points (-10, 5) and (20, 30) give xMin -10 and yMin 0, while all-positive
                    // points leave both at 0.
                    double xMin = 0;
                    double yMin = 0;
                    // The first point starts the path and close() joins the last point back to it.
                    for (int j=0;j<template.length();j++) {
                        JSONArray temp = template.getJSONArray(j);
                        double x = temp.getDouble(0);
                        double y = temp.getDouble(1);
                        if (x < xMin) xMin = x;
                        if (y < yMin) yMin = y;
                        if (j == 0) p.moveTo((float)x, (float)y);
                        else p.lineTo((float)x, (float)y);
                    }
                    p.close();
                    storedObjects.put(i+"path", p);

                    // The center is at 5 and 6 and the radius at 7, and the center is shifted by
                    // xMin and yMin. CLAMP repeats the end color beyond the radius, and a radius
                    // of 0 or less makes RadialGradient throw, which ends parsing.
                    double xCenter = command.getDouble(5);
                    double yCenter = command.getDouble(6);
                    double radius = command.getDouble(7);
                    Shader shader = new RadialGradient((float)(xMin + xCenter), (float)(yMin + yCenter), (float) radius, (int) color, (int) colorEnd, Shader.TileMode.CLAMP);
                    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    paint2.setDither(true);
                    paint2.setShader(shader);
                    storedObjects.put(i+"paint1", paint2);

                    Paint paint = new Paint();
                    paint.setColor((int) color);
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint2", paint);
                } else if (cName.equals("drawRoundedFrame")) {
                    // Layout is [name, outer left, top, right, bottom, outer radius, inner left,
                    // top, right, bottom, inner radius, color]; all values are read as ints.
                    int color = command.getInt(11);
                    Paint paint = new Paint();
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    storedObjects.put(i+"paint", paint);
                    Path p = new Path();
                    float radius = command.getInt(5);
                    RectF outerRect = new RectF(command.getInt(1), command.getInt(2), command.getInt(3), command.getInt(4));
                    p.addRoundRect(outerRect, radius, radius, Path.Direction.CW);
                    radius = command.getInt(10);
                    RectF innerRect = new RectF(command.getInt(6), command.getInt(7), command.getInt(8), command.getInt(9));
                    p.addRoundRect(innerRect, radius, radius, Path.Direction.CW);
                    // EVEN_ODD leaves the area covered by both rectangles unfilled, so an inner
                    // rectangle inside the outer one becomes a hole and only the frame is painted.
                    p.setFillType(Path.FillType.EVEN_ODD);
                    storedObjects.put(i+"path", p);
                }
            }
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }
}
