/*
 * Source-retained annotation whose constants name horizontal and vertical orientation, plus an
 * undefined value.
 */
package com.allatra.ui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Orientation {
    String OrientationHorizontal = "horizontal";
    String OrientationVertical = "vertical";
    String OrientationUndefined = "";
}
