/*
 * Holds an optional numeric ratio plus two dimension units, all nullable.
 */
package com.allatra.ui.views.view;

public class AspectRatio {

    ///////////////////////////
    /////////// FIELDS
    ///////////////////////////
    public Float ratio;
    public DimensionUnit x;
    public DimensionUnit y;
}
