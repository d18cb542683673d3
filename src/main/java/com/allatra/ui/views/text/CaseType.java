/*
 * Source-only annotation whose string constants name the accepted text case modes; the compiler
 * drops it.
 */
package com.allatra.ui.views.text;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CaseType {
    String CaseTypeUndefined = "";
    String CaseTypeUpper = "upper";
    String CaseTypeLower = "lower";
    String CaseTypeCapitalize = "capitalize";
}
