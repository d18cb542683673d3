/*
 * String constants naming the overlay indicator; the StringDef restricts @LoaderType parameters to
 * these three values at lint time.
 */
package com.allatra.libui.views.loader;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({LoaderType.LoaderTypeLottie, LoaderType.LoaderTypeNative, LoaderType.LoaderTypeSprite})
@Retention(RetentionPolicy.SOURCE)
public @interface LoaderType {
    String LoaderTypeLottie = "lottie";
    String LoaderTypeNative = "native";
    String LoaderTypeSprite = "sprite";
}
