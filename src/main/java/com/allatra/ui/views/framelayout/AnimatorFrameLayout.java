/*
 * Percent frame layout that can be shifted by a fraction of its own size: setXFraction and
 * setYFraction turn a fraction into a translation in pixels. Before the view has been laid out its
 * size is zero, so the actual screen size is used instead.
 */
package com.allatra.ui.views.framelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allatra.ui.utils.UIUtils;

public class AnimatorFrameLayout extends PercentFrameLayout {

    public AnimatorFrameLayout(@NonNull Context aContext) {
        super(aContext);
    }

    public AnimatorFrameLayout(@NonNull Context aContext, @Nullable AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public AnimatorFrameLayout(@NonNull Context aContext, @Nullable AttributeSet aAttrs, int aDefStyleAttr) {
        super(aContext, aAttrs, aDefStyleAttr);
    }

    public void setXFraction(float aFraction) {
        int width = getWidth();
        if (width == 0) {
            width = UIUtils.getActualScreenSize(getContext()).x;
        }
        // For example, width 1080 and fraction -0.5 give a translation of -540 px, moving the view
        // left by half its width.
        setTranslationX(width * aFraction);
    }

    public void setYFraction(float aFraction) {
        int height = getHeight();
        if (height == 0) {
            height = UIUtils.getActualScreenSize(getContext()).y;
        }
        setTranslationY(height * aFraction);
    }
}
