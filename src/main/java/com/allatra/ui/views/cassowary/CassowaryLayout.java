/*
 * A ConstraintLayout whose children carry percent sizes and named constraints in
 * CassowaryLayout.LayoutParams. Before each measure pass, the children and the incoming measure
 * specs go to the CassowaryHelper. Only then does ConstraintLayout solve and measure with the
 * params the helper has rewritten.
 */
package com.allatra.ui.views.cassowary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParamsNode;

public class CassowaryLayout extends ConstraintLayout implements PercentLayout {

    private CassowaryHelper helper;

    public CassowaryLayout(Context context) {
        super(context);

        helper = new CassowaryHelper();
    }

    public CassowaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        helper = new CassowaryHelper();
    }

    public CassowaryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        helper = new CassowaryHelper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must run before super.onMeasure, because the constraint solver reads the
        // params the helper rewrites.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, ViewGroup.addView converts the params through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof CassowaryLayout.LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected CassowaryLayout.LayoutParams generateDefaultLayoutParams() {
        return new CassowaryLayout.LayoutParams();
    }

    @Override
    public CassowaryLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CassowaryLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CassowaryLayout.LayoutParams(p);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * A params object that is at once a ConstraintLayout.LayoutParams and a CassowaryParams, which
     * is the pairing CassowaryHelper casts to.
     */
    public static class LayoutParams extends ConstraintLayout.LayoutParams implements CassowaryParams {
        private PercentParamsNode percentNode;
        private Constraints rawConstraints;

        public LayoutParams() {
            // The default size is wrap-content on both axes, which the helper then turns into
            // spread match-constraint sizes.
            super(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        /**
         * Whatever the super constructor copies from the source, the percent node and constraints
         * here always start empty, even when the source is another CassowaryLayout.LayoutParams.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        /**
         * Only the percent node is filled from XML attributes. The constraints stay empty and can
         * be filled only by changing the object that getRawConstraints returns.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
            percentNode.parse(context, attrs);
        }

        @Override
        public PercentParamsNode percent() {
            return percentNode;
        }

        /**
         * Gravity is ignored, so placement comes only from constraints and bias.
         */
        @Override
        public void setGravity(int gravity) {

        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * The four edge setters write margins, not positions.
         */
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
        public Constraints getRawConstraints() {
            return rawConstraints;
        }
    }
}
