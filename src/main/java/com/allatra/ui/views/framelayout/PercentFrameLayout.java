/*
 * FrameLayout whose children carry percent-based layout parameters. On every measure pass a
 * PercentHelper recalculates all children from the parent's measure specs. It writes pixel sizes,
 * margins and gravity into each child's LayoutParams through their setters, after which
 * FrameLayout measures as usual. Children inflated from XML get LayoutParams that parse their
 * percent attributes, and params of any other class fail checkLayoutParams.
 */
package com.allatra.ui.views.framelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;

public class PercentFrameLayout extends FrameLayout implements PercentLayout {
    private PercentHelper helper = new PercentHelper();

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PercentFrameLayout(Context context) {
        // The constructors chain one-argument to two-argument to three-argument, passing null
        // attributes and default style 0.
        this(context, null);
    }

    @Override public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure, because FrameLayout measures children from the width,
        // height and margins this call has just written.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both conditions must hold; a plain FrameLayout.LayoutParams fails here even if the
        // helper would accept it.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams implements PercentParams {
        /**
         * Each LayoutParams owns its own node, which holds the percent values and the gravity
         * copy.
         */
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
            // Default gravity is set in every constructor so a child without explicit gravity
            // still has one.
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            // Runs after setupDefaultGravity, so anything parse writes replaces the defaults.
            percent().parse(c, attrs);
        }

        @Override public PercentParamsNode percent() {
            return paramsNode;
        }

        /**
         * These setters are the targets the percent helper writes computed pixels into; left, top,
         * right and bottom map onto margins, not positions.
         */
        @Override public void setWidth(int aWidth) {
            width = aWidth;
        }

        @Override public void setHeight(int aHeight) {
            height = aHeight;
        }

        @Override public void setLeft(int aLeft) {
            leftMargin = aLeft;
        }

        @Override public void setTop(int aTop) {
            topMargin = aTop;
        }

        @Override public void setRight(int aRight) {
            rightMargin = aRight;
        }

        @Override public void setBottom(int aBottom) {
            bottomMargin = aBottom;
        }

        @Override public void setGravity(int aGravity) {
            // Gravity is stored both in FrameLayout's field, which positions the child, and in the
            // percent node, so the two stay equal.
            gravity = aGravity;
            percent().gravity = aGravity;
        }
    }
}
