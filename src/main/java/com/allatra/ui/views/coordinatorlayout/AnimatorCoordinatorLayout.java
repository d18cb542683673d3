/*
 * A percent-sized coordinator layout that locks itself to its first measured pixel size and moves
 * only through fraction setters. onSizeChanged records that size and writes it into the percent
 * params, setLayoutParams swaps a WRAP_CONTENT pair for the recorded size, and setXFraction and
 * setYFraction scale translation by the current width or height.
 */
package com.allatra.ui.views.coordinatorlayout;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

public class AnimatorCoordinatorLayout extends PercentCoordinatorLayout {

    /**
     * Size recorded on the first size change; it starts at -1, -1, which equals MATCH_PARENT, so
     * wrap-content params set before then become match-parent.
     */
    private Point size;

    public AnimatorCoordinatorLayout(Context context) {
        super(context);
        size = new Point(-1, -1);
        init();
    }

    public AnimatorCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = new Point(-1, -1);
        init();
    }

    public AnimatorCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = new Point(-1, -1);
        init();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only a pair of WRAP_CONTENT (-2) values is replaced; mixed specs pass through unchanged.
        if (params.width == -2 && params.height == -2) {
            params.width = size.x;
            params.height = size.y;
        }
        super.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change from zero width or height is recorded, so later resizes keep the first
        // size; e.g. 0x0 to 1080x600 records 1080x600, then 1080x600 to 1080x800 is ignored.
        if (oldw != 0 && oldh != 0) return;
        size.x = w;
        size.y = h;
        if (getLayoutParams() == null) return;
        // Assumes the parent supplied PercentParams, otherwise this cast throws; px units pin the
        // percent size to the measured pixels.
        PercentParams params = (PercentParams) getLayoutParams();
        params.percent().percent_width = new DimensionUnit(Float.valueOf(w), "px");
        params.percent().percent_height = new DimensionUnit(Float.valueOf(h), "px");
    }

    public void setXFraction(float value) {
        int w = getWidth();
        // Before layout the width is 0, so the screen width is used instead; e.g. width 1080 and
        // value 0.5 give translationX 540.
        w = w == 0 ? UIUtils.getActualScreenSize(getContext()).x : w;
        // Goes through super because this class's own setTranslationX ignores every value.
        super.setTranslationX(w * value);
    }

    public void setYFraction(float value) {
        int h = getHeight();
        h = h == 0 ? UIUtils.getActualScreenSize(getContext()).y : h;
        super.setTranslationY(h * value);
    }

    private void init() {
        if (Build.VERSION.SDK_INT < 26) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    // Translation is only applied through the fraction setters.
    @Override
    public void setTranslationY(float translationY) {
    }

    @Override
    public void setTranslationX(float translationX) {
    }
}
