/*
 * Background type name strings, held as constants on a source-retention annotation, which leaves
 * nothing at runtime.
 */
package com.allatra.ui.views.background;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BgType {
    String BgTypeUndefined = "";
    String BgTypeColor = "color";
    String BgTypeLinear = "linear";
    String BgTypeMincer = "mincer";
    String BgTypeBorder = "border";
    String BgTypeRadial = "radial";
}
