/*
 * String constants accepted by AbsTint's target field. Because of source retention, the annotation
 * itself never reaches the class files.
 */
package com.allatra.libui.actions.tint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TintTarget {
    String TintTargetUndefined = "";
    String TintTargetBackground = "bgColor";
    String TintTargetBorder = "border";
    String TintTargetFont = "font";
    String TintTargetReplacer = "replacer";
}
