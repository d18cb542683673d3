/*
 * Source-retained annotation grouping the string keys for font weights and styles, including
 * italic and condensed variants; each key is lowercase with hyphen-joined words.
 */
package com.allatra.ui.views.text;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FontStyle {
    String FontStyleThin = "thin";
    String FontStyleLight = "light";
    String FontStyleBlack = "black";
    String FontStyleRegular = "regular";
    String FontStyleBold = "bold";
    String FontStyleMedium = "medium";
    String FontStyleThinItalic = "thin-italic";
    String FontStyleLightItalic = "light-italic";
    String FontStyleItalic = "italic";
    String FontStyleBoldItalic = "bold-italic";
    String FontStyleMediumItalic = "medium-italic";
    /**
     * Condensed keys put condensed- before the base style, as in condensed-bold-italic.
     */
    String FontStyleCondensedRegular = "condensed-regular";
    String FontStyleCondensedBold = "condensed-bold";
    String FontStyleCondensedItalic = "condensed-italic";
    String FontStyleCondensedBoldItalic = "condensed-bold-italic";
}
