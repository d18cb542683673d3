/*
 * String constants for a drawer side, used as a source-only annotation on String parameters.
 */
package com.allatra.libui.views.drawer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Gravity {
    String GravityLeft = "left";
    String GravityRight = "right";
}
