/*
 * Json names for the eight gradient directions, each naming a start and end side or corner.
 * GradientOrientationDeserializer turns them into GradientDrawable.Orientation values.
 */
package com.allatra.ui.views.background;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GradientOrientation {
    String Top_Bottom = "topBottom";
    String TopRight_BottomLeft = "topRightBottomLeft";
    String Right_Left = "rightLeft";
    String BottomRight_TopLeft = "bottomRightTopLeft";
    String Bottom_Top = "bottomTop";
    String BottomLeft_TopRight = "bottomLeftTopRight";
    String Left_Right = "leftRight";
    String TopLeft_BottomRight = "topLeftBottomRight";
}
