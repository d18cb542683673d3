/*
 * String constants naming the progress shape kinds; the annotation is discarded after compilation.
 */
package com.allatra.libui.views.progress.shapes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShapeType {
    String ShapeTypeCircle = "circle";
    String ShapeTypeBorder = "border";
}
