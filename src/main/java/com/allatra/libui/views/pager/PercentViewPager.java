/*
 * A ViewPager whose children are sized by the percent system. Before each measure pass, the shared
 * PercentHelper rewrites every child's layout params from the pager's measure specs, and the
 * nested LayoutParams carry the PercentParamsNode those rewrites read. Touch handling is switched
 * off while the view is disabled.
 */
package com.allatra.libui.views.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;

public class PercentViewPager extends ViewPager implements PercentLayout {

    private PercentHelper helper = new PercentHelper();

    public PercentViewPager(@NonNull Context context) {
        super(context);
    }

    public PercentViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled pager neither intercepts nor consumes touches, so swiping is blocked while
        // children still receive their events.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The params are rewritten first, so the ViewPager measure that follows uses the freshly
        // computed widths and heights.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only params that are both this pager's LayoutParams and PercentParams are accepted.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Layout params holding a PercentParamsNode; the helper writes the resolved size and gravity
     * back through the PercentParams setters.
     */
    public static class LayoutParams extends ViewPager.LayoutParams implements PercentParams {

        private PercentParamsNode paramsNode;

        public LayoutParams() {
            super();
            paramsNode = new PercentParamsNode();
            // Starts from left-top gravity, set through setGravity so that both gravity fields
            // agree.
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode = new PercentParamsNode();
            paramsNode.setupDefaultGravity(this);
            // The node parses the percent attributes from the same XML set the superclass read.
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
        public void setGravity(int gravity) {
            this.gravity = gravity;
            // The node keeps its own copy because PercentHelper reads gravity from the node, not
            // from these params.
            percent().gravity = gravity;
        }

        @Override
        public void setTop(int top) {

        }

        @Override
        public void setLeft(int left) {

        }


        @Override
        public void setRight(int right) {

        }


        @Override
        public void setBottom(int bottom) {

        }

    }

}
