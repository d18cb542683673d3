/*
 * String names for the two drawer sides; DrawerContainer maps them to Android gravity, and the
 * annotation is kept only in source.
 */
package com.allatra.ui.views.drawer;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({Gravity.GravityLeft, Gravity.GravityRight})
@Retention(RetentionPolicy.SOURCE)
public @interface Gravity {
    String GravityLeft = "left";
    String GravityRight = "right";
}
