/*
 * Groups the string values for alignment sides, with an empty string meaning undefined. The
 * annotation has source retention, so only its constants remain once compiled.
 */
package com.allatra.libui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Alignment {
    String AlignmentUndefined = "";
    String AlignmentLeft = "left";
    String AlignmentRight = "right";
    String AlignmentTop = "top";
    String AlignmentBottom = "bottom";
    String AlignmentStart = "start";
    String AlignmentEnd = "end";
    String AlignmentCenter = "center";
}
