/*
 * Base for animations that interpolate linearly along an array of points spread evenly over the
 * animation's time.
 */
package com.allatra.ui.animation;

public class PathAnimation extends BaseAnimation {

    /**
     * For a path of 3 at factor 0.75, f is 1.5 and index is 1, giving the point halfway between
     * path[1] and path[2]. Factor 1 returns the last point.
     */
    protected float calcValue(float factor, float[] path) {
        final float f = ((float) path.length - 1) * factor;
        final int index = (int) Math.floor(f);
        final int next = Math.min(index + 1, path.length - 1);

        final float value = path[index];
        final float delta = f % 1.0f;

        return value + delta * (path[next] - value);
    }
}
