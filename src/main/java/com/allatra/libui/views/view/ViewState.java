/*
 * A source-only annotation that limits an int to four view states: undefined (0), idle, dragging
 * or animating; lint flags any other int.
 */
package com.allatra.libui.views.view;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
@Retention(RetentionPolicy.SOURCE)
@IntDef({ViewState.ViewStateUndefined, ViewState.ViewStateIdle, ViewState.ViewStateDrag, ViewState.ViewStateAnimate})
public @interface ViewState {
    int ViewStateUndefined = 0;
    int ViewStateIdle = 1;
    int ViewStateDrag = 2;
    int ViewStateAnimate = 3;
}
