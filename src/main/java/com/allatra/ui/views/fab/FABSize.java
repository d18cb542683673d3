/*
 * Allowed string values for FABData.size, checked only by lint because of SOURCE retention;
 * injectSize maps the first three to FloatingActionButton size constants.
 */
package com.allatra.ui.views.fab;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({FABSize.FabSizeAuto,
        FABSize.FABSizeNormal,
        FABSize.FABSizeMini,
        FABSize.FABSizeUndefined})
public @interface FABSize {
    String FabSizeAuto = "auto";
    String FABSizeNormal = "normal";
    String FABSizeMini = "mini";

    String FABSizeUndefined = "";
}
