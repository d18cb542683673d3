/*
 * String constants naming text case transforms. Source retention keeps the annotation out of
 * compiled classes.
 */
package com.allatra.libui.views.text;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CaseType {
    /**
     * Empty string means no case transform.
     */
    String CaseTypeUndefined = "";
    String CaseTypeUpper = "upper";
    String CaseTypeLower = "lower";
    String CaseTypeCapitalize = "capitalize";
}
