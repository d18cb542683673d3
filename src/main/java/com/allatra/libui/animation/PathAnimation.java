package com.allatra.libui.animation;

public class PathAnimation extends BaseAnimation {

    /**
     * Piecewise linear over path: {0, 10, 20} at 0.75 gives 15, and at 1.0 end stays on the last
     * index. interpolatedTime must stay within 0..1.
     */
    protected float calcValue(float interpolatedTime, float[] path) {
        float actualProgress = interpolatedTime * (path.length - 1);

        int start = (int) Math.floor(actualProgress);
        int end = Math.min(start + 1, path.length - 1);
        float percentInSegment = actualProgress % 1f;

        return path[start] + percentInSegment * (path[end] - path[start]);
    }
}
