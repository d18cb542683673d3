/*
 * RecyclerView whose children use percent-based layout params, computed by a PercentHelper.
 * onMeasure recalculates the children only when the measured size changes, then tells an adapter
 * that implements PercentParentListener the new size. setAdapter keeps one scroll listener that
 * forwards scroll-state changes to an adapter implementing ScrollStateListener.
 * getChildRelativePosition turns a child into the {group, sub-item} pair used by
 * GroupAdapterHelper.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;
import com.allatra.ui.views.percent.PercentParentListener;

public class PercentRecyclerView extends RecyclerView implements PercentLayout {

    private PercentHelper helper = new PercentHelper();
    /**
     * The forwarding listener for the current adapter, kept so it can be removed when the adapter
     * changes.
     */
    private OnScrollListener scrollListener;
    /**
     * Last width and height seen in onMeasure. It starts at 0x0, so the first measure with a
     * non-zero size triggers a recalculation.
     */
    private Point size = new Point(0, 0);

    public PercentRecyclerView(Context context) {
        super(context);
    }

    public PercentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Removing the listener first means a replaced adapter no longer receives scroll-state
        // callbacks.
        if (scrollListener != null)
            removeOnScrollListener(scrollListener);

        super.setAdapter(adapter);

        if (adapter instanceof ScrollStateListener) {
            scrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    ((ScrollStateListener) adapter).onScrollStateChanged(recyclerView, newState);
                }
            };
            addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only the sizes are compared, not the spec modes. For example, going from 1080x1920 to
        // 1920x1080 recalculates, while a repeated measure with the same sizes goes straight to
        // super.onMeasure.
        if (size.x != MeasureSpec.getSize(widthSpec)
         || size.y != MeasureSpec.getSize(heightSpec)) {
            size.x = MeasureSpec.getSize(widthSpec);
            size.y = MeasureSpec.getSize(heightSpec);
            helper.reCalculateAllChildren(this, widthSpec, heightSpec);
            if(getAdapter() instanceof PercentParentListener)
                ((PercentParentListener) getAdapter()).onSizeChanged(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both checks must pass; params that are not this class's LayoutParams fail regardless of
        // the helper.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet ats) {
        return new LayoutParams(getContext(), ats);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return super.generateLayoutParams(layoutParams);
    }

    /**
     * Without a DataInjectorAdapter every row counts as a group row; for example, the child at
     * adapter position 5 gives {5, -1}.
     */
    public int[] getChildRelativePosition(View view) {
        int absolultePosition = getChildAdapterPosition(view);
        if (getAdapter() instanceof DataInjectorAdapter)
            return GroupAdapterHelper.getRelativePosition(((DataInjectorAdapter) getAdapter()).getData(), absolultePosition);
        else
            return new int[] {absolultePosition, -1};
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    /**
     * Maps the PercentParams setters onto RecyclerView's width, height and margin fields. Gravity
     * has no field there, so it is stored in the percent node.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams implements PercentParams {

        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(0, 0);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Percent attributes are read from the same XML attributes, after the standard ones.
            percent().parse(context, attrs);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            // The copy refers to the same PercentParamsNode object as the source, so percent
            // changes made through either one are seen by both.
            paramsNode = source.paramsNode;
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
            this.percent().gravity = gravity;
        }
    }
}
