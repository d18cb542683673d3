/*
 * Source-retained annotation whose string constants name alignment values: start, end, top,
 * bottom, left, right and center, plus an undefined value.
 */
package com.allatra.ui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Alignment {
    String AlignmentStart = "start";
    String AlignmentEnd = "end";
    String AlignmentTop = "top";
    String AlignmentBottom = "bottom";
    String AlignmentLeft = "left";
    String AlignmentRight = "right";
    String AlignmentCenter = "center";
    String AlignmentUndefined = "";
}
