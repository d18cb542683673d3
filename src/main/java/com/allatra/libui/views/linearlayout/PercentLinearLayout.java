/*
 * A LinearLayout whose children can carry percent-based layout params, plus an even gap between
 * children. On each measure pass, PercentHelper first recomputes all children's params from the
 * measure specs. The spacing is then written into the leading margin of every child after the
 * first, and only then does LinearLayout measure. The nested LayoutParams keep percent data in a
 * PercentParamsNode and expose setters through which that data is written back as size, margins
 * and gravity.
 */
package com.allatra.libui.views.linearlayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;
import com.allatra.libui.views.view.DimensionUnit;

public class PercentLinearLayout extends LinearLayout implements PercentLayout {
    /**
     * Exposed through getPercentParamsHelper.
     */
    protected PercentHelper helper = new PercentHelper();
    /**
     * The default of zero sets the spacing margins to 0.
     */
    private DimensionUnit spacing = new DimensionUnit(0f);

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The percent pass runs before the spacing pass. For the second child onward, any leading
        // or trailing margin along the orientation is therefore replaced by the spacing values.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        recalculateSpacing(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params must be this class's LayoutParams and must also pass the helper's own check.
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
        // With fewer than two children there is no gap to fill.
        if (getChildCount() < 2) {
            return;
        }

        // The spacing percentage is taken from this layout's own width or height along the
        // orientation. MATCH_PARENT and WRAP_CONTENT are negative, so the measure spec's size is
        // taken for them.
        float parentSize = getOrientation() == HORIZONTAL ? getLayoutParams().width : getLayoutParams().height;
        if (parentSize < 0) parentSize = MeasureSpec.getSize(getOrientation() == HORIZONTAL ? widthMeasureSpec : heightMeasureSpec);
        // The pixel value is truncated by the int casts below. For example, a result of 12.7 gives
        // a 12-pixel margin.
        float spacingInPixel = spacing.getSizeInPixel(getContext(), parentSize);

        // Starting at index 1 gives each later child the gap on its leading edge and zeroes its
        // trailing edge, so each pair of neighbours is separated by exactly one gap. The first
        // child's margins are left untouched.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (getOrientation() == HORIZONTAL) {
                params.leftMargin = (int) spacingInPixel;
                params.rightMargin = 0;
            } else {
                params.topMargin = (int) spacingInPixel;
                params.bottomMargin = 0;
            }
            child.setLayoutParams(params);
        }
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Layout params that carry a PercentParamsNode, which is filled with percent data when built
     * from XML attributes.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams implements PercentParams {

        private PercentParamsNode paramsNode = new PercentParamsNode();

        /**
         * The no-argument constructor defaults both dimensions to WRAP_CONTENT. Every constructor
         * applies the node's default gravity.
         */
        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            paramsNode.setupDefaultGravity(this);
            // Only params inflated from XML parse percent attributes; the other constructors keep
            // the node's defaults.
            percent().parse(context, attrs);
        }

        @Override
        public PercentParamsNode percent() {
            return paramsNode;
        }

        @Override
        public void setWidth(int width) {
            // These setters write the values computed by the helper straight into LinearLayout's
            // own size and margin fields.
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void setLeft(int left) {
            leftMargin = left;
        }

        @Override
        public void setTop(int top) {
            topMargin = top;
        }

        @Override
        public void setRight(int right) {
            rightMargin = right;
        }

        @Override
        public void setBottom(int bottom) {
            bottomMargin = bottom;
        }

        @Override
        public void setGravity(int gravity) {
            this.gravity = gravity;
            // Gravity is stored both in LinearLayout's field and in the node, so the two stay in
            // agreement.
            percent().gravity = gravity;
        }
    }
}
