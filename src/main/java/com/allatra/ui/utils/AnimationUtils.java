/*
 * Small view-animation helpers. One nudges zero-sized layout params to one pixel, and two build
 * eased animators that scroll a view's content horizontally or vertically without starting them.
 */
package com.allatra.ui.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationUtils {


    /**
     * Only a layout param of exactly 0 is changed, while MATCH_PARENT and WRAP_CONTENT are
     * negative and left alone. For example, a view measured 0x300 with params 0 by WRAP_CONTENT
     * becomes 1 by WRAP_CONTENT and is laid out again.
     */
    public static void fixZeroSizeIssue(View view) {
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams.width == 0) {
                layoutParams.width = 1;
            }
            if (layoutParams.height == 0) {
                layoutParams.height = 1;
            }
            view.requestLayout();
        }
    }

    public static ValueAnimator scrollXAnimation(View view, int startX, int endX, long duration) {
        // ObjectAnimator drives View.setScrollX through the "scrollX" property name, stepping
        // integer values from startX to endX with ease-in-out timing. The caller must start the
        // returned animator.
        ObjectAnimator translationXAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt("scrollX", startX, endX));
        translationXAnimator.setDuration(duration);
        translationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return translationXAnimator;
    }

    public static ValueAnimator scrollYAnimation(View view, int startY, int endY, long duration) {
        ObjectAnimator translationYAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofInt("scrollY", startY, endY));
        translationYAnimator.setDuration(duration);
        translationYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return translationYAnimator;
    }
}
