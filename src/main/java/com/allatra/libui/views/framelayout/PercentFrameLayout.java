/*
 * A FrameLayout whose children carry PercentParamsNode data. On each measure pass the
 * PercentHelper recomputes every child's layout params before FrameLayout measures them. The
 * nested LayoutParams map the helper's width, height, position and gravity onto the usual
 * FrameLayout fields, and params inflated from XML also parse percent attributes.
 */
package com.allatra.libui.views.framelayout;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;

public class PercentFrameLayout extends FrameLayout implements PercentLayout {
    private PercentHelper helper = new PercentHelper();

    public PercentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PercentFrameLayout(@NonNull Context context) {
        // The shorter constructors chain to the three-argument one with null attributes and a zero
        // default style.
        this(context, null);
    }

    public PercentFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must come before super.onMeasure, so FrameLayout measures children with params already
        // updated for these measure specs.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params are accepted only when they are this class's LayoutParams and the helper also
        // accepts them.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    public static class LayoutParams extends
            FrameLayout.LayoutParams implements PercentParams {

        /**
         * Each LayoutParams creates its own node, so percent values are not shared between
         * children.
         */
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            // Only params inflated from XML read percent attributes; the other constructors start
            // from the node's defaults.
            percent().parse(c, attrs);
        }

        @Override
        public PercentParamsNode percent() {
            return paramsNode;
        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void setLeft(int left) {
            // Left, top, right and bottom positions are stored as margins, which is how
            // FrameLayout offsets a child.
            this.leftMargin = left;
        }

        @Override
        public void setTop(int top) {
            this.topMargin = top;
        }

        @Override
        public void setRight(int right) {
            this.rightMargin = right;
        }

        @Override
        public void setBottom(int bottom) {
            this.bottomMargin = bottom;
        }

        @Override
        public void setGravity(int gravity) {
            // Gravity is written to both the FrameLayout field and the node so the two stay equal.
            this.gravity = gravity;
            percent().gravity = gravity;
        }
    }
}
