/*
 * String constants matched against AbsTint's target field. Source retention keeps only the
 * constants in use; bgColor, the empty value and unknown strings all fall to AbsTint's background
 * branch.
 */
package com.allatra.ui.actions.tint;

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
