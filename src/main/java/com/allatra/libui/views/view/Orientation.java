/*
 * Groups the string values for a layout orientation, with an empty string for undefined. The
 * annotation is retained only in source.
 */
package com.allatra.libui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Orientation {
    String OrientationUndefined = "";
    String OrientationHorizontal = "horizontal";
    String OrientationVertical = "vertical";
}
