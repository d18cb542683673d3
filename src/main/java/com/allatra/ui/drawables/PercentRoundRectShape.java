package com.allatra.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.List;

/**
 * A rounded rectangle whose eight corner radii (x and y of each corner) are sizes relative to the
 * shape's height, resolved each time the shape is resized.
 */
public class PercentRoundRectShape extends Shape {
    private final List<DimensionUnit> radius;
    private final Path path = new Path();

    public PercentRoundRectShape(List<DimensionUnit> radius) {
        this.radius = radius;
    }

    @Override
    protected void onResize(float width, float height) {
        float[] radii = new float[8];
        for (int i = 0; i < radii.length && i < radius.size(); i++) {
            radii[i] = radius.get(i).getSizeInPixel(CommonsCoreKt.getAppContext(), height);
        }
        path.reset();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setConvexPath(path);
    }
}
