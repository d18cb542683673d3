/*
 * Holds a rotation angle and a pivot point given as dimension units, with a toString that lists
 * all three fields.
 */
package com.allatra.libui.views.view;

public class Rotation {
    public Float angle;
    public DimensionUnit pivotX;
    public DimensionUnit pivotY;

    @Override
    public String toString() {
        return "Rotation{" +
                "angle=" + angle +
                ", pivotX=" + pivotX +
                ", pivotY=" + pivotY +
                '}';
    }
}
