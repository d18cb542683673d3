/*
 * Strings that SwipeGestureProxy passes to its swipe listeners. Only the four directional values
 * are ever sent; SwipeDirectionUnknown is listed for the lint check, but onFling never emits it.
 */
package com.allatra.ui.views.gestures;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({SwipeDirection.SwipeDirectionUnknown, SwipeDirection.SwipeDirectionTop, SwipeDirection.SwipeDirectionBottom,
        SwipeDirection.SwipeDirectionLeft, SwipeDirection.SwipeDirectionRight})
public @interface SwipeDirection {
    String SwipeDirectionUnknown = "";
    String SwipeDirectionTop = "toTop";
    String SwipeDirectionBottom = "toBottom";
    String SwipeDirectionLeft = "toLeft";
    String SwipeDirectionRight = "toRight";
}
