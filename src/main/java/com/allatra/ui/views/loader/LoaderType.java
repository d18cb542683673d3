/*
 * String values naming the loader variants that GlobalLoader's changeCurrent switches on; retained
 * in source only.
 */
package com.allatra.ui.views.loader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoaderType {
    String LoaderTypeNative = "native";
    String LoaderTypeSprite = "sprite";
    String LoaderTypeLottie = "lottie";
}
