/*
 * A ConstraintLayout whose children carry both percent settings and raw string constraints. Before
 * each measure pass, the shared helper recalculates the children's params; ConstraintLayout then
 * measures with the updated fields. The generateLayoutParams overloads give children added from
 * XML, from code or with foreign params this class's LayoutParams, which the helper needs.
 */
package com.allatra.libui.views.cassowary;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParamsNode;

public class CassowaryLayout extends ConstraintLayout implements PercentLayout {

    private CassowaryHelper helper = new CassowaryHelper();

    public CassowaryLayout(Context context) {
        super(context);
    }

    public CassowaryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CassowaryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recalculation comes before super.onMeasure so that the measure pass sees the params the
        // helper has just written.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this fails for a child being added, ViewGroup replaces the params through
        // generateLayoutParams(ViewGroup.LayoutParams).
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
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the base fields of p are carried over; the percent and constraint data start empty.
        return new LayoutParams(p);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    public static class LayoutParams extends ConstraintLayout.LayoutParams implements CassowaryParams {

        /**
         * Each instance owns its own percent node and Constraints; none of the constructors shares
         * them.
         */
        private PercentParamsNode percentNode;
        private Constraints rawConstraints;

        public LayoutParams() {
            // Wrap-content on both axes, which CassowaryHelper turns into match-constraint with
            // wrap behaviour.
            super(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            percentNode = new PercentParamsNode();
            rawConstraints = new Constraints();
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            // Only this XML constructor parses percent attributes. In every constructor
            // rawConstraints starts empty and must be filled before the helper reads it.
            super(context, attrs);
            percentNode = new PercentParamsNode();
            percentNode.parse(context, attrs);
            rawConstraints = new Constraints();
        }

        @Override
        public PercentParamsNode percent() {
            return percentNode;
        }

        @Override
        public void setGravity(int gravity) {
            // Gravity is ignored by these params
        }

        @Override
        public void setWidth(int width) {
            // Writes the size directly; CassowaryHelper may still turn WRAP_CONTENT into
            // MATCH_CONSTRAINT on the next measure.
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * These four setters set margins, not absolute positions.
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
