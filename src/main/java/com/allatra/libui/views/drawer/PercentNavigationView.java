/*
 * NavigationView whose children can be sized and placed by percentages. The LayoutParams here
 * combine FrameLayout params with a PercentParamsNode that is read from XML attributes. Before
 * each measure, PercentHelper recalculates the children from this view's width and the screen
 * height. It writes pixel results back through the setters on LayoutParams. Children that are
 * inflated from XML, or added without params, receive these LayoutParams.
 */
package com.allatra.libui.views.drawer;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;

public class PercentNavigationView extends NavigationView implements PercentLayout {
    /**
     * Owns the percent calculation for all children and is also returned by
     * getPercentParamsHelper.
     */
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
        // Percent sizes are recomputed before the normal measure pass so children are measured
        // with them. getMeasuredWidth here is the previous pass's width; on the first measure a
        // preliminary pass supplies it.
        if (getMeasuredWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Height comes from the full screen height given by UIUtils, not from this view's measured
        // height, so vertical percentages are relative to the screen.
        helper.reCalculateAllChildrenWithSize(this, getMeasuredWidth(), UIUtils.getActualScreenSize(getContext()).y);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup replace them through
        // generateLayoutParams when a child is added.
        return p instanceof PercentNavigationView.LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params; width and height are both wrap_content.
        return new PercentNavigationView.LayoutParams();
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used during XML inflation, which also reads the percent attributes.
        return new PercentNavigationView.LayoutParams(getContext(), attrs);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Lets PercentHelper write computed pixels into the inherited FrameLayout fields.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams implements PercentParams {
        /**
         * Holds this child's percent values; each constructor sets its default gravity from these
         * params first.
         */
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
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
            // Runs after setupDefaultGravity, so anything parse sets replaces the default.
            percent().parse(c, attrs);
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
         * Left, top, right and bottom map to margins, not to absolute positions.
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
            // Gravity is written to both the frame params and the percent node so the two stay
            // equal.
            gravity = value;
            percent().gravity = value;
        }
    }
}
