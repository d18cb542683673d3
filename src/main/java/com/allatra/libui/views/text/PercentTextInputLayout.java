/*
 * TextInputLayout whose children are sized from percent layout params. Before each measure, the
 * PercentHelper recalculates every child from its PercentParamsNode, and then the normal measure
 * runs on the updated params. The nested LayoutParams type supplies those nodes, and the generate
 * methods give one to children added from XML or added without params.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;

public class PercentTextInputLayout extends TextInputLayout {
    private PercentHelper helper = new PercentHelper();

    public PercentTextInputLayout(Context context) {
        super(context);
    }

    public PercentTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so the standard measure sees the sizes and margins written from the percent
        // values.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Uses LinearLayout params because TextInputLayout lays out its children as a LinearLayout;
     * the PercentParams setters write straight into the inherited width, height and margin fields.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentParams {
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Parses the standard attributes first and then the percent ones from the same attribute
         * set.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percent().parse(context, attrs);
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

        /**
         * Stored in both places so the LinearLayout params and the percent node agree.
         */
        @Override
        public void setGravity(int gravity) {
            this.gravity = gravity;
            percent().gravity = gravity;
        }
    }
}
