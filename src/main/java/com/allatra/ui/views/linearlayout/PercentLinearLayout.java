/*
 * A LinearLayout whose children carry percent-aware layout params and which can put a uniform gap
 * between children. Before each measure pass the PercentHelper recalculates the children's params
 * from the incoming specs. The spacing step then overwrites the leading margin of every child
 * after the first, and only after that does LinearLayout measure with the adjusted params.
 * Children are expected to use the nested LayoutParams, whose setters let the helper write sizes,
 * margins and gravity.
 */
package com.allatra.ui.views.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;
import com.allatra.ui.views.view.DimensionUnit;

public class PercentLinearLayout extends LinearLayout implements PercentLayout {
    protected PercentHelper helper = new PercentHelper();

    /**
     * Starts as a zero DimensionUnit until setSpacing replaces it; recalculateSpacing reads
     * whatever value is current on every measure.
     */
    private DimensionUnit spacing = new DimensionUnit(0.0f);

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spacing runs after the percent recalculation, so for each child after the first its
        // margins along the orientation axis replace the ones the helper wrote.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        recalculateSpacing(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams that the helper also approves are accepted;
        // recalculateSpacing casts every child's params to this type.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public void setSpacing(DimensionUnit spacing) {
        this.spacing = spacing;
    }

    private void recalculateSpacing(int widthMeasureSpec, int heightMeasureSpec) {
        // With zero or one child there is no gap to place.
        if (getChildCount() < 2) {
            return;
        }
        float relativeChildWidth;
        if (getOrientation() == HORIZONTAL) {
            // The layout's own width (or height when vertical) is the reference for relative
            // spacing. MATCH_PARENT and WRAP_CONTENT are negative constants, so for them the
            // measure spec's size in pixels is taken.
            relativeChildWidth = getLayoutParams().width >= 0
                    ? getLayoutParams().width : MeasureSpec.getSize(widthMeasureSpec);
        } else {
            relativeChildWidth = getLayoutParams().height >= 0
                    ? getLayoutParams().height : MeasureSpec.getSize(heightMeasureSpec);
        }
        // A layout declared 300px wide uses 300 as the reference whatever the spec says. The float
        // result is truncated when stored, e.g. 12.8 becomes a 12px margin.
        float margin = spacing.getSizeInPixel(getContext(), relativeChildWidth);

        // Starting at index 1 leaves the first child's margins untouched. Each later child gets
        // the gap as its left or top margin, and its right or bottom margin is zeroed, so n
        // children get n−1 equal gaps.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PercentLinearLayout.LayoutParams lp = (PercentLinearLayout.LayoutParams) child.getLayoutParams();
            if (getOrientation() == HORIZONTAL) {
                lp.leftMargin = (int) margin;
                lp.rightMargin = 0;
            } else {
                lp.topMargin = (int) margin;
                lp.bottomMargin = 0;
            }
            child.setLayoutParams(lp);
        }
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Per-child layout information associated with PercentLinearLayout.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentParams {
        /**
         * Holds this child's percent settings; the PercentHelper reaches it through percent().
         */
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            // super reads the standard layout attributes first, then the percent attributes are
            // parsed from the same set.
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
        public void setLeft(int margin) {
            this.leftMargin = margin;
        }

        @Override
        public void setTop(int margin) {
            this.topMargin = margin;
        }

        @Override
        public void setRight(int margin) {
            this.rightMargin = margin;
        }

        @Override
        public void setBottom(int margin) {
            this.bottomMargin = margin;
        }

        @Override
        public void setGravity(int gravity) {
            // Gravity is written both to LinearLayout's field and to the percent node, so the two
            // copies stay equal.
            this.gravity = gravity;
            percent().gravity = gravity;
        }
    }
}
