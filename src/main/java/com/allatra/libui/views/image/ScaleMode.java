/*
 * Lint-checked scale mode names. ImageContainerView maps XML integers 1 to 3 onto the named modes.
 * "" means undefined: setScaleParamsSafe ignores it, and setViewport sets it.
 */
package com.allatra.libui.views.image;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        ScaleMode.ScaleModeUndefined, ScaleMode.ScaleModeCenter, ScaleMode.ScaleModeNoScale, ScaleMode.ScaleModeClipToFit
})
@Retention(RetentionPolicy.SOURCE)
public @interface ScaleMode {
    String ScaleModeUndefined = "";
    String ScaleModeCenter = "center";
    String ScaleModeNoScale = "noScale";
    String ScaleModeClipToFit = "clipToFit";
}
