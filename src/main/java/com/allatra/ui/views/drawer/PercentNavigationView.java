/*
 * Navigation view whose children are sized in percentages by a PercentHelper. onMeasure gives the
 * helper the view's measured width and the full screen height before the final measure. The
 * layout-params hooks give children the nested LayoutParams, whose setters let the helper write
 * computed sizes, margins and gravity back into the frame fields.
 */
package com.allatra.ui.views.drawer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;

public class PercentNavigationView extends NavigationView implements PercentLayout{
    private PercentHelper helper = new PercentHelper();

    public PercentNavigationView(Context context) {
        super(context);
    }

    public PercentNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are sized from the width of the previous measure pass and the full screen
        // height, not from the incoming specs. On the first measure a preliminary pass supplies it.
        if (getMeasuredWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        Point screenSize = UIUtils.getActualScreenSize(getContext());
        // Recalculation must come before the final super.onMeasure so children are measured with
        // the rewritten params rather than stale ones.
        helper.reCalculateAllChildrenWithSize(this, getMeasuredWidth(), screenSize.y);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only the nested params type counts as valid; params from XML or from the default hook
        // below are always of that type.
        return p instanceof LayoutParams;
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

    /**
     * Frame params paired with a PercentParamsNode; the setters map the helper-facing names onto
     * width, height and the four margins.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams implements PercentParams {
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            // Wraps content in both directions by default, and every constructor lets the node
            // apply its default gravity.
            super(WRAP_CONTENT, WRAP_CONTENT);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            // Percent attributes are parsed after the standard ones, from the same AttributeSet.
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
            // Gravity is written both to the frame params and to the node so the two stay in step.
            this.gravity = gravity;
            this.percent().gravity = gravity;
        }
    }
}
