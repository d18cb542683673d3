/*
 * Lists the allowed values of FABData.size as string constants; the StringDef with source
 * retention lets lint check them and keeps nothing at runtime.
 */
package com.allatra.libui.views.fab;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({FABSize.FABSizeNormal, FABSize.FABSizeMini, FABSize.FabSizeAuto, FABSize.FABSizeUndefined})
public @interface FABSize {
    String FABSizeUndefined = "";
    String FABSizeNormal = "normal";
    String FABSizeMini = "mini";
    String FabSizeAuto = "auto";
}
