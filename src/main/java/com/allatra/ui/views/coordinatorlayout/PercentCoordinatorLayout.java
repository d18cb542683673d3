/*
 * Extends CoordinatorLayout so children can be sized and placed from percent values held in their
 * layout params. Before each measure pass a per-layout PercentHelper recomputes every child, and
 * the nested LayoutParams carries a PercentParamsNode while implementing the PercentParams setters
 * that write width, height, margins and gravity into the standard CoordinatorLayout fields.
 */
package com.allatra.ui.views.coordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;

public class PercentCoordinatorLayout extends CoordinatorLayout implements PercentLayout {

    /**
     * One helper per layout, created in every constructor and returned by getPercentParamsHelper.
     */
    private PercentHelper helper;

    public PercentCoordinatorLayout(Context context) {
        super(context);
        helper = new PercentHelper();
    }

    public PercentCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new PercentHelper();
    }

    public PercentCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new PercentHelper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recalculation must come before super.onMeasure so CoordinatorLayout measures children
        // with the updated width, height and margins rather than the previous pass's values.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected CoordinatorLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get percent-aware params, defaulting to WRAP_CONTENT in
        // both directions.
        return new PercentCoordinatorLayout.LayoutParams();
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Each instance owns its own PercentParamsNode; both constructors pass the params themselves
     * to setupDefaultGravity.
     */
    public static class LayoutParams extends CoordinatorLayout.LayoutParams implements PercentParams {

        private PercentParamsNode paramsNode;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
            paramsNode = new PercentParamsNode();
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode = new PercentParamsNode();
            paramsNode.setupDefaultGravity(this);
        }

        @Override
        public PercentParamsNode percent() {
            return paramsNode;
        }

        @Override
        public void setWidth(int value) {
            width = value;
        }

        @Override
        public void setHeight(int value) {
            height = value;
        }

        /**
         * Left, top, right and bottom map to margins, not to positions.
         */
        @Override
        public void setLeft(int value) {
            leftMargin = value;
        }

        @Override
        public void setTop(int value) {
            topMargin = value;
        }

        @Override
        public void setRight(int value) {
            rightMargin = value;
        }

        @Override
        public void setBottom(int value) {
            bottomMargin = value;
        }

        @Override
        public void setGravity(int value) {
            // Gravity is written both to CoordinatorLayout's field and to the percent node so the
            // two stay equal.
            gravity = value;
            percent().gravity = value;
        }
    }

}
