/*
 * Static helpers for view animation: one nudges a view that measured to zero size into a fresh
 * layout pass, and two build eased animators that move a view's scroll position. The animators are
 * returned unstarted, so the caller configures listeners and calls start().
 */
package com.allatra.libui.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationUtils {

    /**
     * Acts only when a measured dimension is zero, and then rewrites only layout-param dimensions
     * that are exactly 0 to 1 pixel. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left alone;
     * requestLayout makes the view measure again.
     */
    public static void fixZeroSizeIssue(View imageView) {
        if (imageView.getMeasuredWidth() == 0 || imageView.getMeasuredHeight() == 0) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

            if (layoutParams.width == 0) {
                layoutParams.width = 1;
            }
            if (layoutParams.height == 0) {
                layoutParams.height = 1;
            }
            imageView.requestLayout();
        }
    }

    /**
     * ObjectAnimator sets the view's "scrollX" property on each frame, easing in and out from
     * startX to endX over duration milliseconds.
     */
    public static ValueAnimator scrollXAnimation(View view, int startX, int endX, long duration) {
        PropertyValuesHolder pvhScrollX =
                PropertyValuesHolder.ofInt("scrollX", startX, endX);
        ObjectAnimator animScrollX = ObjectAnimator.ofPropertyValuesHolder(view, pvhScrollX);
        animScrollX.setDuration(duration);
        animScrollX.setInterpolator(new AccelerateDecelerateInterpolator());
        return animScrollX;
    }

    /**
     * Same as scrollXAnimation but animates the "scrollY" property.
     */
    public static ValueAnimator scrollYAnimation(View view, int startY, int endY, long duration) {
        PropertyValuesHolder pvhScrollY =
                PropertyValuesHolder.ofInt("scrollY", startY, endY);
        ObjectAnimator animScrollX = ObjectAnimator.ofPropertyValuesHolder(view, pvhScrollY);
        animScrollX.setDuration(duration);
        animScrollX.setInterpolator(new AccelerateDecelerateInterpolator());
        return animScrollX;
    }

}
