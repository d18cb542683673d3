/*
 * Applies time range settings read from JSON to a RotatingRecyclerView. It reuses the
 * TimeRangeAdapter already attached to the view, or attaches a new one. injectData first runs the
 * parent injection, then passes the months count, orientation and from–to interval to the adapter,
 * and finally moves the list to position and scrollTo. A field left null keeps whatever value the
 * reused adapter or view already had.
 */
package com.allatra.ui.views.calendar;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.recycler.RotatingRecyclerView;

public class TimeRangeData extends MonthPageData {

    /**
     * Gson leaves these boxed fields null when their keys are absent, and each null field makes
     * its inject step return without changes.
     */
    @SerializedName("position")
    public DateUnit position;

    @SerializedName("scrollTo")
    public DateUnit scrollTo;

    @SerializedName("from")
    public DateUnit from;

    @SerializedName("to")
    public DateUnit to;

    @SerializedName("isParallel")
    public Boolean isParallel;

    @SerializedName("monthsShown")
    public Integer monthsShown;

    @Override
    public void injectData(ViewGroup parent, View view) {
        // The method stops before the cast whenever Assertions.assertInstanceOf returns true.
        if (Assertions.assertInstanceOf(view, RotatingRecyclerView.class)) {
            return;
        }
        RotatingRecyclerView recyclerView = (RotatingRecyclerView) view;
        TimeRangeAdapter adapter;
        // An adapter already set on the view must be a TimeRangeAdapter, or the cast throws
        // ClassCastException. Reusing it keeps settings from earlier injections that this data
        // leaves null.
        if (recyclerView.getAdapter() != null) {
            adapter = (TimeRangeAdapter) recyclerView.getAdapter();
        } else {
            adapter = new TimeRangeAdapter();
            recyclerView.setAdapter(adapter);
        }
        super.injectData(parent, view);
        injectMonthsShown(adapter);
        injectOrientation(recyclerView, adapter);
        injectInterval(adapter);
        // Position and scroll run last, so getPositionOf is asked only after the months count,
        // orientation and interval of this data reach the adapter. When both are set,
        // smoothScrollToPosition is called after scrollToPosition.
        injectPosition(recyclerView, adapter);
        injectScrollTo(recyclerView, adapter);
    }

    private void injectPosition(RotatingRecyclerView recyclerView, TimeRangeAdapter adapter) {
        if (position == null) {
            return;
        }
        recyclerView.scrollToPosition(adapter.getPositionOf(position));
    }

    private void injectScrollTo(RotatingRecyclerView recyclerView, TimeRangeAdapter adapter) {
        if (scrollTo == null) {
            return;
        }
        recyclerView.smoothScrollToPosition(adapter.getPositionOf(scrollTo));
    }

    private void injectMonthsShown(TimeRangeAdapter adapter) {
        if (monthsShown == null) {
            return;
        }
        adapter.setNumMonthsShown(monthsShown);
    }

    private void injectOrientation(RotatingRecyclerView recyclerView, TimeRangeAdapter adapter) {
        if (isParallel == null) {
            return;
        }
        recyclerView.setAutorotateOrientation(isParallel);
        adapter.setAutorotateOrientation(isParallel);
    }

    private void injectInterval(TimeRangeAdapter adapter) {
        // setInterval runs only when both checks return false.
        if (Assertions.assertNonNull(this.from) || Assertions.assertNonNull(this.to)) {
            return;
        }
        adapter.setInterval(from, to);
    }
}
