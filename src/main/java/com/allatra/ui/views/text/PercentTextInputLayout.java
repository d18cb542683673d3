/*
 * TextInputLayout whose children can be sized by percent. Before each measure pass, PercentHelper
 * recalculates the children from their percent params, and the normal measure then runs with the
 * updated values. Its LayoutParams extend LinearLayout's and carry a PercentParamsNode parsed from
 * XML attributes. The PercentParams setters write the computed width, height, margins and gravity
 * back into the standard fields.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;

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
        // Must run before super.onMeasure so the framework measures with the recalculated params.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected PercentTextInputLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without XML attributes start as WRAP_CONTENT with an empty percent node.
        return new PercentTextInputLayout.LayoutParams();
    }

    @Override
    public PercentTextInputLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentTextInputLayout.LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentParams {
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads the percent attributes from the same attribute set the base class parsed.
            this.percent().parse(c, attrs);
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

        /**
         * Left, top, right and bottom map onto margins, not onto a position.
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
        public void setGravity(int gravity) {
            // Gravity is kept both in the LinearLayout field and in the percent node.
            this.gravity = gravity;
            percent().gravity = gravity;
        }
    }
}
