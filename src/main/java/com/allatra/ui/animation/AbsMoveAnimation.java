/*
 * Moves a view through absolute x and y positions, calling setX and setY on each frame.
 * PathAnimation interpolates along a list of points for each axis.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

public class AbsMoveAnimation extends PathAnimation {
    private final View view;

    private final float[] xPath;
    private final float[] yPath;

    /**
     * Builds a two-point path from the view's position at construction time to the target; for
     * example, x from 100 to 300 is at 200 at interpolatedTime 0.5.
     */
    public AbsMoveAnimation(View view, float toX, float toY) {
        super();

        this.view = view;

        this.xPath = new float[2];
        xPath[0] = view.getX();
        xPath[1] = toX;

        this.yPath = new float[2];
        yPath[0] = view.getY();
        yPath[1] = toY;
    }

    public AbsMoveAnimation(View view, float[] xPath, float[] yPath) {
        super();

        this.view = view;
        // The arrays are kept by reference, not copied. x and y are interpolated independently, so
        // their lengths may differ, but each needs at least one point.
        this.xPath = xPath;
        this.yPath = yPath;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        final float x = calcValue(interpolatedTime, xPath);
        final float y = calcValue(interpolatedTime, yPath);

        view.setX(x);
        view.setY(y);
    }
}
