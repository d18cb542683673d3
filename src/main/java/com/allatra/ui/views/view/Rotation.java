/*
 * Holds an optional rotation angle with pivot coordinates given as dimension units. toString lists
 * all three fields, printing null for any that are unset.
 */
package com.allatra.ui.views.view;

public class Rotation {

    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    public Float angle;
    public DimensionUnit pivotX;
    public DimensionUnit pivotY;

    ///////////////////////////
    /////////// METHODS
    ///////////////////////////
    @Override
    public String toString() {
        return "Rotation{" +
                "angle=" + angle +
                ", pivotX=" + pivotX +
                ", pivotY=" + pivotY +
                '}';
    }
}
