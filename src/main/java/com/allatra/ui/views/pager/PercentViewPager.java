/*
 * ViewPager whose children are sized from percent-based layout params through a shared
 * PercentHelper. It ignores all touch input while disabled. Each page change is reported to the
 * Selector listeners as the page index plus a one-based label.
 */
package com.allatra.ui.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;
import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;

public class PercentViewPager extends ViewPager implements PercentLayout, Selector {
    private PercentHelper helper = new PercentHelper();
    private SelectorHelper selectorHelper = new SelectorHelper();

    public PercentViewPager(Context context) {
        super(context);
        init();
    }

    public PercentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled it neither intercepts nor handles touches, so swiping cannot change the
        // page.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child sizes are recalculated from their percent params before the ViewPager measures, so
        // the measurement uses the updated widths and heights.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Params of another class are rejected, which makes ViewGroup replace them through
        // generateLayoutParams.
        return lp instanceof LayoutParams && helper.checkLayoutParams(lp);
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

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        this.selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        this.selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        this.selectorHelper.clearListeners();
    }

    private void selectionChanged(int index) {
        // The label is one-based, so page index 0 is reported with the text "1".
        selectorHelper.notifyListeners(index, String.valueOf(index + 1));
    }

    private void init() {
        addOnPageChangeListener(new PageChangedListener(this::selectionChanged));
    }

    /**
     * ViewPager layout params that also carry a PercentParamsNode. Width, height and gravity
     * computed from percentages are written back into these params. Position offsets are dropped,
     * so a child's place comes only from the ViewPager layout.
     */
    public static class LayoutParams extends ViewPager.LayoutParams implements PercentParams {
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super();
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            percent().parse(c, attrs);
        }

        @Override
        public PercentParamsNode percent() {
            return this.paramsNode;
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

        @Override
        public void setGravity(int gravity) {
            this.gravity = gravity;
            // Gravity is stored both in the ViewPager params and in the percent node so the two
            // stay the same.
            percent().gravity = gravity;
        }
    }

}
