/*
 * LinearLayoutManager for PercentRecyclerView children. It accepts only PercentParams, and it
 * builds PercentRecyclerView.LayoutParams by default, from XML and when copying them. The first
 * layout pass requests one screen length of extra space, so items beyond the viewport are laid out
 * up front. Smooth scrolling uses a scroller that ends with the target at the start edge.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentParams;

import timber.log.Timber;

public class PercentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Screen length along the orientation at construction time; a later setOrientation does not
     * recompute it.
     */
    private int screenSize;
    private boolean isInitialSpaceReturned;

    public PercentLinearLayoutManager(Context context) {
        super(context);
        init(context);
    }

    public PercentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init(context);
    }

    @SuppressWarnings("WeakerAccess")
    public PercentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        TopSnappedSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Only the first call per instance returns the screen length; later calls fall back to
        // LinearLayoutManager's default.
        if (isInitialSpaceReturned) {
            return super.getExtraLayoutSpace(state);
        } else {
            Timber.d("getExtraLayoutSpace %s", screenSize);
            isInitialSpaceReturned = true;
            return screenSize;
        }
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams p) {
        return p instanceof PercentParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new PercentRecyclerView.LayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // A copy shares the source's percent node; any other params become plain
        // RecyclerView.LayoutParams through the superclass.
        if (lp instanceof PercentRecyclerView.LayoutParams) {
            return new PercentRecyclerView.LayoutParams((PercentRecyclerView.LayoutParams) lp);
        } else {
            return super.generateLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new PercentRecyclerView.LayoutParams(c, attrs);
    }

    private void init(Context context) {
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            screenSize = UIUtils.getActualScreenSize(context).x;
        } else {
            screenSize = UIUtils.getActualScreenSize(context).y;
        }
    }

    /**
     * Only the vertical snap preference is overridden, so horizontal lists keep
     * LinearSmoothScroller's default.
     */
    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

    }

}
