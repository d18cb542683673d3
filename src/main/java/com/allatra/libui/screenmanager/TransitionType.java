/*
 * Groups the string names of screen transitions as constants in a source-retention annotation,
 * which is dropped at compile time; these strings are what screens store and what gets passed to
 * TransitionUtils.
 */
package com.allatra.libui.screenmanager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TransitionType {
    String TransitionTypeFade = "fade";
    String TransitionTypeInstant = "instant";
    String TransitionTypeNone = "none";
    String TransitionTypeUndefined = "";
    String TransitionTypeSilent = "silent";
    String TransitionTypeSlideBottom = "slideBottom";
    String TransitionTypeSlideLeft = "slideLeft";
    String TransitionTypeSlideRight = "slideRight";
    String TransitionTypeSlideTop = "slideTop";
}
