/*
 * Draws a list of JSON drawing commands (lines, polylines, arcs, polygon outlines, filled
 * polygons, radial-gradient fills and rounded frames) onto an Android canvas. modify stores the
 * command array and calls parse, which builds the Paint, Path and RectF objects for each command
 * ahead of time. Those objects go into storedObjects under keys made from the command index plus a
 * suffix, such as "3paint". onDraw walks the same array and looks the objects up by those keys, so
 * parse must have run on the current commands before a draw. onDraw reads coordinates straight
 * from the JSON each time.
 */
package com.allatra.platformapi.drawingapi;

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
    /**
     * Returned by getRequiredArgs as the only argument this view requires.
     */
    protected static String[] requiredArgs = new String[]{"commands"};

    /**
     * Each entry is an array whose element 0 is the command name and whose later elements are
     * positional arguments. parse and onDraw read these arguments at fixed indexes.
     */
    JSONArray commands = new JSONArray();

    /**
     * Degrees per radian; drawArc commands give their angles in radians, while Canvas.drawArc
     * takes degrees.
     */
    final double RADIAN = 57.295779513;//180 / Math.PI;

    /**
     * Per-command drawing objects, keyed by command index plus "paint", "paint1", "paint2", "path"
     * or "rect". The map is rebuilt from scratch on every parse.
     */
    private HashMap<String, Object> storedObjects = new HashMap<>();

    /**
     * When subClassesCall is true, modify is skipped here, so a subclass can apply the JSON itself
     * once its own setup is done.
     */
    protected NewCanvas(DrawingAPI api, ViewGroup parent, JSONObject json, boolean subClassesCall) throws JSONException {
        super(api, parent, json, true);
        if (!subClassesCall) this.modify(json);
    }

    protected String[] getRequiredArgs() {
        return requiredArgs;
    }

    public NewCanvas(DrawingAPI api, ViewGroup parent, JSONObject json) throws JSONException {
        this(api, parent, json, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Because the whole loop sits in one try block, an exception in any command stops every
        // later command from being drawn in this pass.
        try {
            for (int i = 0; i < commands.length(); i++) {
                JSONArray com = commands.getJSONArray(i);
                if (com.getString(0).equals("drawLine")) {
                    drawLine(canvas, new double[]{com.getDouble(1), com.getDouble(2), com.getDouble(3), com.getDouble(4)},
                            (Paint) storedObjects.get(i + "paint"));
                }
                if (com.getString(0).equals("drawPolyline")) {
                    JSONArray polyline = com.getJSONArray(1);

                    // n points give n−1 segments, so a list with one point or none draws nothing.
                    for (int j = 0; j < polyline.length() - 1; j++) {
                        JSONArray first = polyline.getJSONArray(j);
                        JSONArray second = polyline.getJSONArray(j + 1);
                        drawLine(canvas, new double[]{first.getDouble(0), first.getDouble(1), second.getDouble(0), second.getDouble(1)},
                                (Paint) storedObjects.get(i + "paint"));
                    }
                }
                if (com.getString(0).equals("drawArc")) {
                    // Example: from 0 and to π/2 become 0° and 90°, so drawArc gets start −90° and
                    // sweep 90°. Negating the start flips the direction, because screen y points
                    // down.
                    double from = com.getDouble(4) * RADIAN;
                    double to = com.getDouble(5) * RADIAN;
                    // Adds whole turns until the sweep is not negative, so from 300° and to 30°
                    // give to 390° and a sweep of 90°.
                    while (to < from)
                        to += 360.0;
                    Paint pt = (Paint) storedObjects.get(i + "paint");
                    RectF rect = (RectF)storedObjects.get(i + "rect");
                    canvas.drawArc(rect, (float) -to, (float)(to - from), false, pt);
                }
                if (com.getString(0).contains("drawPolygon")) {
                    JSONArray polyline = com.getJSONArray(1);

                    for (int j = 0; j < polyline.length() - 1; j++) {
                        JSONArray first = polyline.getJSONArray(j);
                        JSONArray second = polyline.getJSONArray(j + 1);
                        drawLine(canvas, new double[]{first.getDouble(0), first.getDouble(1), second.getDouble(0), second.getDouble(1)},
                                (Paint) storedObjects.get(i + "paint"));
                    }
                    // Closing segment from the first point to the last. An empty point list throws
                    // here, which ends this pass.
                    JSONArray first = polyline.getJSONArray(0);
                    JSONArray second = polyline.getJSONArray(polyline.length()-1);
                    drawLine(canvas, new double[]{first.getDouble(0), first.getDouble(1), second.getDouble(0), second.getDouble(1)},
                            (Paint) storedObjects.get(i + "paint"));
                }
                if (com.getString(0).equals("fillPolygon")) {
                    canvas.drawPath((Path)storedObjects.get(i + "path"), (Paint)storedObjects.get(i + "paint"));
                }
                if (com.getString(0).contains("fillPolygonWithRadialGradient")) {
                    // Uses "paint1", the paint that carries the gradient shader; "paint2" is not
                    // read here.
                    canvas.drawPath((Path)storedObjects.get(i + "path"), (Paint)storedObjects.get(i + "paint1"));
                }
                if (com.getString(0).contains("drawRoundedFrame")) {
                    Paint pt = (Paint)storedObjects.get(i + "paint");
                    canvas.drawPath((Path)storedObjects.get(i + "path"), pt);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    private void drawLine(Canvas canvas, double[] coords, Paint pt) {
        canvas.drawLine((float)coords[0], (float)coords[1], (float)coords[2], (float)coords[3], pt);
    }

    @Override
    public void modify(JSONObject json) throws JSONException {
        super.modify(json);
        if (json.has("backgroundColor")) {
            Log.w("Allatra", "BUG: Canvas will not draw if bg color applied");
        }
        if (json.has("commands")) {
            commands = json.getJSONArray("commands");
            parse();
        }
        this.invalidate();
    }

    /**
     * Converts the JSON dash lengths to floats and starts the pattern at phase 0. An empty array
     * leaves the paint solid. On a JSON error the message is logged and the paint keeps no dash
     * effect.
     */
    private static void setDashPathEffect(Paint paint, JSONArray mass) {
        float[] array = new float[mass.length()];
        try {
            for (int i = 0; i < array.length; i++)
                array[i] = mass.getInt(i);
            if (array.length > 0) {
                paint.setPathEffect(new DashPathEffect(array, 0));
            }
        }
        catch (JSONException e) {
            Log.w("Allatra", "BUG: This must not have happened, JS must have formed valid dashes array");
            e.printStackTrace();
        }
    }

    public void parse() {
        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
            Log.i("Canvas", "Parsing commands");
        // Clearing the map stops objects from an earlier, longer command list from matching
        // indexes in the new one.
        storedObjects.clear();
        // A malformed command throws, is caught below and ends parsing, so it and every later
        // command get no stored objects.
        try {
            for (int i = 0; i < commands.length(); i++) {
                JSONArray com = commands.getJSONArray(i);
                String comStr = com.getString(0);

                if (comStr.equals("drawLine")) {
                    // drawLine layout: [name, x1, y1, x2, y2, width, color, dashes]. The
                    // coordinates are read again in onDraw.
                    int lineWidth = com.getInt(5);
                    int lineColor = com.getInt(6);
                    Paint pt = new Paint();
                    pt.setColor(lineColor);
                    pt.setStrokeWidth(lineWidth);

                    setDashPathEffect(pt, com.getJSONArray(7));

                    storedObjects.put(i + "paint", pt);
                }
                else if (comStr.equals("drawPolyline")) {
                    // drawPolyline layout: [name, [[x, y], ...], width, color, dashes].
                    int lineWidth = com.getInt(2);
                    int lineColor = com.getInt(3);
                    Paint pt = new Paint();
                    pt.setColor(lineColor);
                    pt.setStrokeWidth(lineWidth);

                    setDashPathEffect(pt, com.getJSONArray(4));

                    pt.setAntiAlias(true);
                    storedObjects.put(i + "paint", pt);
                }
                else if (comStr.equals("drawArc")) {
                    // drawArc layout: [name, centerX, centerY, radius, fromRadians, toRadians,
                    // width, color, dashes].
                    int lineWidth = com.getInt(6);
                    int lineColor = com.getInt(7);
                    Paint pt = new Paint();
                    pt.setColor(lineColor);
                    pt.setStrokeWidth((float) lineWidth * (float)Math.sqrt(1.0));
                    // STROKE draws only the arc line; the default fill style would fill the area
                    // between the arc and its chord.
                    pt.setStyle(Paint.Style.STROKE);

                    setDashPathEffect(pt, com.getJSONArray(8));

                    pt.setAntiAlias(true);
                    storedObjects.put(i + "paint", pt);

                    RectF vec = new RectF();
                    double centerX = com.getDouble(1);
                    double centerY = com.getDouble(2);
                    double radius = com.getDouble(3);
                    // The bounding square of the circle: center (50, 50) with radius 20 gives (30,
                    // 30, 70, 70).
                    vec.set(
                            (float)(centerX - radius * Math.sqrt(1.0)),
                            (float)(centerY - radius * Math.sqrt(1.0)),
                            (float)(centerX + radius * Math.sqrt(1.0)),
                            (float)(centerY + radius * Math.sqrt(1.0))
                    );
                    storedObjects.put(i + "rect", vec);
                }
                else if (comStr.equals("drawPolygon")) {
                    // drawPolygon has the same layout as drawPolyline; onDraw adds the closing
                    // edge.
                    int lineWidth = com.getInt(2);
                    int lineColor = com.getInt(3);
                    Paint pt = new Paint();
                    pt.setColor(lineColor);
                    pt.setStrokeWidth(lineWidth);

                    setDashPathEffect(pt, com.getJSONArray(4));

                    pt.setAntiAlias(true);
                    storedObjects.put(i + "paint", pt);
                }
                else if (comStr.equals("fillPolygon")) {
                    // fillPolygon layout: [name, [[x, y], ...], color]. The points are turned into
                    // a closed path once here, not on every draw.
                    int fillColor = com.getInt(2);
                    Paint pt = new Paint();
                    pt.setColor(fillColor);
                    pt.setStrokeWidth(1);
                    pt.setStyle(Paint.Style.FILL);
                    pt.setAntiAlias(true);
                    storedObjects.put(i + "paint", pt);

                    android.graphics.Path path = new android.graphics.Path();
                    JSONArray inset = com.getJSONArray(1);
                    JSONArray topLeft = inset.getJSONArray(0);
                    path.moveTo((float) topLeft.getDouble(0), (float) topLeft.getDouble(1));
                    for (int j = 1; j < inset.length(); j++) {
                        JSONArray cur = inset.getJSONArray(j);
                        path.lineTo((float) cur.getDouble(0), (float) cur.getDouble(1));
                    }
                    path.close();

                    storedObjects.put(i + "path", path);
                }
                else if (comStr.equals("fillPolygonWithRadialGradient")) {
                    // Gradient colors are read as longs so that unsigned ARGB values above
                    // Integer.MAX_VALUE parse. The int cast below keeps their low 32 bits, so
                    // 4294901760 becomes −65536.
                    long from = com.getLong(8);
                    long to = com.getLong(9);
                    JSONArray inset = com.getJSONArray(1);
                    android.graphics.Path path = new android.graphics.Path();
                    JSONArray topLeft = inset.getJSONArray(0);
                    path.moveTo((float) topLeft.getDouble(0), (float) topLeft.getDouble(1));

                    // Collects the smallest x and y among the points from index 1 on, capped at 0,
                    // and adds them to the gradient center. With points (0,0), (−10,5) and (20,−4)
                    // the center moves by (−10, −4).
                    double shiftX = 0, shiftY = 0;
                    for (int j = 1; j < inset.length(); j++) {
                        JSONArray cur = inset.getJSONArray(j);
                        double xx = cur.getDouble(0);
                        double yy = cur.getDouble(1);
                        if (xx < shiftX) shiftX = xx;
                        if (yy < shiftY) shiftY = yy;
                        path.lineTo((float) xx, (float) yy);
                    }
                    path.close();

                    storedObjects.put(i + "path", path);

                    double centerX = com.getDouble(5);
                    double centerY = com.getDouble(6);
                    double radius = com.getDouble(7);

                    centerX += shiftX;
                    centerY += shiftY;

                    int from_int = (int) from; int to_int = (int) to;
                    // With CLAMP, everything outside the radius takes the end color.
                    RadialGradient gradient2 = new RadialGradient((float) (centerX), (float) (centerY),
                            (float) radius, from_int, to_int, Shader.TileMode.CLAMP);

                    Paint center = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    center.setDither(true);
                    center.setShader(gradient2);
                    storedObjects.put(i + "paint1", center);

                    Paint pt = new Paint();
                    pt.setColor(from_int);
                    pt.setAntiAlias(true);
                    storedObjects.put(i + "paint2", pt);
                }
                else if (comStr.equals("drawRoundedFrame")) {
                   // drawRoundedFrame layout: [name, outer left, top, right, bottom, outer radius,
                   // inner left, top, right, bottom, inner radius, color].
                   int color = com.getInt(11);
                   Paint pt = new android.graphics.Paint();
                   pt.setColor(color);
                   pt.setStyle(Paint.Style.FILL);
                   pt.setAntiAlias(true);

                   storedObjects.put(i + "paint", pt);

                   android.graphics.Path path = new android.graphics.Path();
                   float radiusOuter = com.getInt(5);
                   RectF rectOuter = new RectF(com.getInt(1), com.getInt(2), com.getInt(3), com.getInt(4));
                   path.addRoundRect(rectOuter, radiusOuter, radiusOuter, android.graphics.Path.Direction.CW);

                   float radiusInner = com.getInt(10);
                   RectF rectInner = new RectF(com.getInt(6), com.getInt(7), com.getInt(8), com.getInt(9));
                   path.addRoundRect(rectInner, radiusInner, radiusInner, android.graphics.Path.Direction.CW);
                   // EVEN_ODD fills only the area inside one rectangle and not the other, so an
                   // outer (0,0,100,100) and an inner (10,10,90,90) give a 10-pixel ring.
                   path.setFillType(android.graphics.Path.FillType.EVEN_ODD);

                   storedObjects.put(i + "path", path);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
