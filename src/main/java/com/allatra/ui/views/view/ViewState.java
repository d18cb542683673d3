/*
 * Source-retained annotation naming the integer view states undefined, idle, drag and animate,
 * numbered 0 to 3.
 */
package com.allatra.ui.views.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewState {
    int ViewStateUndefined = 0;
    int ViewStateIdle = 1;
    int ViewStateDrag = 2;
    int ViewStateAnimate = 3;
}
