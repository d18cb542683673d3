/*
 * Scale mode strings held by ResourceImageView and passed to UIUtils.repositionView.
 * ImageContainerView maps XML indices 1 to 3 onto the last three values, and setting a viewport
 * resets the mode to undefined.
 */
package com.allatra.ui.views.image;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({ScaleMode.ScaleModeUndefined, ScaleMode.ScaleModeCenter, ScaleMode.ScaleModeNoScale, ScaleMode.ScaleModeClipToFit})
public @interface ScaleMode {
    String ScaleModeUndefined = "";
    String ScaleModeCenter = "center";
    String ScaleModeNoScale = "noScale";
    String ScaleModeClipToFit = "clipToFit";
}
