/*
 * String constants for the direction of a swipe, passed to listeners by SwipeGestureProxy; the
 * source-retention StringDef only lets lint check values. An upward swipe is toTop and a downward
 * one is toBottom.
 */
package com.allatra.libui.views.gestures;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({SwipeDirection.SwipeDirectionUnknown, SwipeDirection.SwipeDirectionTop, SwipeDirection.SwipeDirectionRight, SwipeDirection.SwipeDirectionBottom, SwipeDirection.SwipeDirectionLeft})
@Retention(RetentionPolicy.SOURCE)
public @interface SwipeDirection {

    String SwipeDirectionUnknown = "";
    String SwipeDirectionTop = "toTop";
    String SwipeDirectionRight = "toRight";
    String SwipeDirectionBottom = "toBottom";
    String SwipeDirectionLeft = "toLeft";
}
