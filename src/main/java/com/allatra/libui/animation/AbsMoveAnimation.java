/*
 * Moves a view along x and y paths, with PathAnimation.calcValue interpolating each coordinate
 * piecewise on every frame.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

public class AbsMoveAnimation extends PathAnimation {

    private final View view;
    private final float[] xPath, yPath;

    /**
     * The start point is the view's position at construction, so any move made before playback is
     * overwritten on the first frame.
     */
    public AbsMoveAnimation(View view, float toX, float toY) {
        this.view = view;
        this.xPath = new float[2];
        this.xPath[0] = view.getX();
        this.xPath[1] = toX;

        this.yPath = new float[2];
        this.yPath[0] = view.getY();
        this.yPath[1] = toY;
    }

    /**
     * The arrays are kept without copying. Each must hold at least one value, and the two may
     * differ in length.
     */
    public AbsMoveAnimation(View view, float[] xPath, float[] yPath) {
        this.view = view;
        this.xPath = xPath;
        this.yPath = yPath;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setX(calcValue(interpolatedTime, xPath));
        view.setY(calcValue(interpolatedTime, yPath));
    }
}
