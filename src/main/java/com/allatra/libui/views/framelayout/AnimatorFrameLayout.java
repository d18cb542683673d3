/*
 * Adds fraction-based translation setters to the percent frame layout, moving it by a share of its
 * own width or height.
 */
package com.allatra.libui.views.framelayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.allatra.libui.utils.UIUtils;

public class AnimatorFrameLayout extends PercentFrameLayout {

    public AnimatorFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AnimatorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setXFraction(float fraction) {
        int layoutWidth = getWidth();
        // Before the first layout the width is still 0, so the screen width from UIUtils is used
        // instead. For example, fraction 0.5 with width 1080 translates by 540 pixels, and a
        // negative fraction moves the layout left.
        if (layoutWidth == 0) {
            layoutWidth = UIUtils.getActualScreenSize(getContext()).x;
        }
        setTranslationX(fraction * layoutWidth);
    }

    public void setYFraction(float fraction) {
        int layoutHeight = getHeight();
        if (layoutHeight == 0) {
            layoutHeight = UIUtils.getActualScreenSize(getContext()).y;
        }
        setTranslationY(fraction * layoutHeight);
    }
}
