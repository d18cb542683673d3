/*
 * Names the values that ImageResource.mask may hold; circle is the only value besides the default.
 */
package com.allatra.ui.resproviders;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MaskType {

    String MaskTypeUndefined = "";
    String MaskTypeCircle = "circle";
}
