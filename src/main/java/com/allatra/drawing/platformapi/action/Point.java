/*
 * Mutable x/y pair; callers may change either field in place.
 */
package com.allatra.drawing.platformapi.action;

/**
 * A position in pixels.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
