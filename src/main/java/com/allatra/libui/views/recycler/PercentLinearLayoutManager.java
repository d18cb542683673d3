/*
 * LinearLayoutManager for PercentRecyclerView that creates and accepts only percent-capable layout
 * params and smooth-scrolls so the target lands at the start. It asks for one screen height of
 * extra layout space on its first layout only. The screen height is read once at construction, and
 * a flag set by the first getExtraLayoutSpace call switches later calls back to the default.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentParams;

import timber.log.Timber;

public class PercentLinearLayoutManager extends LinearLayoutManager {
    /**
     * Set by the first getExtraLayoutSpace call and never cleared, so the extra screen is granted
     * once per instance.
     */
    private boolean isInitialSpaceReturned;
    /**
     * Screen height in pixels from UIUtils.getActualScreenSize, read in init by every constructor.
     */
    private int screenHeight;

    public PercentLinearLayoutManager(Context context) {
        super(context);
        init(context);
    }

    public PercentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init(context);
    }

    public PercentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // LinearSmoothScroller's default snap only brings the target into view; this one aligns it
        // with the start.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (isInitialSpaceReturned) return super.getExtraLayoutSpace(state);
        Timber.d("getExtraLayoutSpace %s", screenHeight);
        isInitialSpaceReturned = true;
        // E.g. a screen 1920 pixels tall makes the first layout prepare up to 1920 extra pixels of
        // rows; later passes use the default.
        return screenHeight;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Views from the adapter whose params fail this check are given new ones through
        // generateLayoutParams.
        return lp instanceof PercentParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new PercentRecyclerView.LayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof PercentRecyclerView.LayoutParams) {
            // The copy keeps the source's PercentParamsNode; any other params type falls back to
            // the superclass.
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
        screenHeight = UIUtils.getActualScreenSize(context).y;
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only vertical scrolls use this; horizontal ones keep the default snap preference.
            return SNAP_TO_START;
        }
    }
}
