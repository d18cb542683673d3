/*
 * Source-only annotation grouping the string values for a shape type: circle, wiener and border.
 */
package com.allatra.ui.views.progress.shapes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShapeType {
    String ShapeTypeCircle = "circle";
    String ShapeTypeWiener = "wiener";
    String ShapeTypeBorder = "border";
}
