/*
 * Plain holder for two dimensions and an optional numeric ratio.
 */
package com.allatra.libui.views.view;

public class AspectRatio {
    public DimensionUnit x;
    public DimensionUnit y;
    public Float ratio;
}
