/*
 * RecyclerView that lays out children by percent-based params. When its measured size changes, it
 * has PercentHelper recompute every child's params and tells a PercentParentListener adapter the
 * new size, before the normal measure runs. It forwards scroll-state changes to adapters
 * implementing ScrollStateListener and turns a child into an {item, sub-item} position through
 * GroupAdapterHelper. Its LayoutParams carry a PercentParamsNode and map the percent setters onto
 * width, height and margins.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParamsNode;
import com.allatra.libui.views.percent.PercentParentListener;

public class PercentRecyclerView extends RecyclerView implements PercentLayout {
    /**
     * Last width and height taken from the measure specs; starts at 0x0, so the first nonzero
     * measure triggers a recalculation.
     */
    private Point size;
    private PercentHelper helper;
    /**
     * Listener registered for the current adapter, kept so the next setAdapter can unregister it.
     */
    private OnScrollListener scrollListener;

    public PercentRecyclerView(Context context) {
        super(context);
        helper = new PercentHelper();
        size = new Point(0, 0);
    }

    public PercentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        helper = new PercentHelper();
        size = new Point(0, 0);
    }

    public PercentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        helper = new PercentHelper();
        size = new Point(0, 0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first stops the previous adapter from receiving scroll states after it is
        // replaced.
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }
        super.setAdapter(adapter);
        if (adapter instanceof ScrollStateListener) {
            OnScrollListener scrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    ((ScrollStateListener) adapter).onScrollStateChanged(recyclerView, newState);
                }
            };
            addOnScrollListener(this.scrollListener = scrollListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only spec sizes are compared, not modes, so a change from AT_MOST 500 to EXACTLY 500
        // skips the recalculation.
        if (size.x != MeasureSpec.getSize(widthMeasureSpec) || size.y != MeasureSpec.getSize(heightMeasureSpec)) {
            size.x = MeasureSpec.getSize(widthMeasureSpec);
            size.y = MeasureSpec.getSize(heightMeasureSpec);
            // Recalculated before super.onMeasure so children are measured with the updated
            // percent params.
            helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
            if (getAdapter() instanceof PercentParentListener) {
                ((PercentParentListener) getAdapter()).onSizeChanged(
                        MeasureSpec.getSize(widthMeasureSpec),
                        MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both the concrete type and PercentHelper's own check must pass.
        return p instanceof PercentRecyclerView.LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PercentRecyclerView.LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRecyclerView.LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // RecyclerView hands this to its layout manager, which in PercentLinearLayoutManager
        // copies PercentRecyclerView.LayoutParams.
        return super.generateLayoutParams(p);
    }

    public int[] getChildRelativePosition(View child) {
        int p = getChildAdapterPosition(child);
        // Without a DataInjectorAdapter, the plain adapter position is returned with -1 as the
        // sub-item index; otherwise the flat position is split over the adapter's grouped data,
        // e.g. {1, 0} for the first sub-item of item 1.
        if (!(getAdapter() instanceof DataInjectorAdapter)) return new int[]{p, -1};
        return GroupAdapterHelper.getRelativePosition(((DataInjectorAdapter) getAdapter()).getData(), p);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams implements PercentParams {
        private PercentParamsNode paramsNode = new PercentParamsNode();

        public LayoutParams() {
            super(0, 0);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads the percent attributes from the same XML attributes into the node.
            percent().parse(c, attrs);
        }

        public LayoutParams(PercentRecyclerView.LayoutParams source) {
            super(source);
            // The copy shares the source's PercentParamsNode object, so percent changes made
            // through either params affect both.
            paramsNode = source.paramsNode;
        }

        @Override
        public PercentParamsNode percent() {
            return paramsNode;
        }

        @Override
        public void setWidth(int width) {
            // The percent setters write the plain size and margin fields; only gravity is stored
            // in the node.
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
            percent().gravity = gravity;
        }
    }
}
