/*
 * Gson-filled settings for a time-range calendar, applied to a RotatingRecyclerView and its
 * TimeRangeAdapter. injectData reuses the view's adapter or attaches a new one. It runs the parent
 * injection, then applies months shown, orientation, interval, a jump position and a smooth-scroll
 * target, in that order. Every field is an object type, and a null field leaves its setting as it
 * was, so keys missing from the JSON change nothing.
 */
package com.allatra.libui.views.calendar;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.recycler.RotatingRecyclerView;

public class TimeRangeData extends MonthPageData {
    @SerializedName("monthsShown")
    public Integer monthsShown;

    @SerializedName("from")
    public DateUnit from;

    @SerializedName("to")
    public DateUnit to;

    @SerializedName("position")
    public DateUnit position;

    @SerializedName("scrollTo")
    public DateUnit scrollTo;

    @SerializedName("isParallel")
    public Boolean isParallel;

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        // The cast below is reached only when this assertion call returns false; otherwise the
        // method leaves the view untouched and skips the parent injection too.
        if (Assertions.assertInstanceOf(view, RotatingRecyclerView.class)) {
            return;
        }

        RotatingRecyclerView rotatingView = (RotatingRecyclerView) view;

        TimeRangeAdapter adapter;
        // An existing adapter is reused and cast to TimeRangeAdapter; an adapter of any other type
        // makes the cast throw ClassCastException.
        if (rotatingView.getAdapter() != null) {
            adapter = (TimeRangeAdapter) rotatingView.getAdapter();

        } else {
            // On first injection a fresh adapter is attached, so later injections into the same
            // view update this adapter instead of replacing it.
            adapter = new TimeRangeAdapter();
            rotatingView.setAdapter(adapter);
        }

        super.injectData(parent, view);
        injectMonthsShown(adapter);
        injectOrientation(rotatingView, adapter);
        injectInterval(adapter);
        // Position and scrollTo run last, after the month count and interval reach the adapter, so
        // getPositionOf sees them; when both are set the view jumps first and then smooth-scrolls
        // from there.
        injectPosition(rotatingView, adapter);
        injectScrollTo(rotatingView, adapter);
    }

    private void injectPosition(RotatingRecyclerView view, TimeRangeAdapter adapter) {
        if (position == null) {
            return;
        }

        int pos = adapter.getPositionOf(position);

        view.scrollToPosition(pos);
    }

    private void injectScrollTo(RotatingRecyclerView view, TimeRangeAdapter adapter) {
        if (scrollTo == null) {
            return;
        }

        int pos = adapter.getPositionOf(scrollTo);

        view.smoothScrollToPosition(pos);
    }

    private void injectMonthsShown(TimeRangeAdapter adapter) {
        if (monthsShown == null) {
            return;
        }

        adapter.setNumMonthsShown(monthsShown);
    }

    private void injectOrientation(RotatingRecyclerView view, TimeRangeAdapter adapter) {
        if (isParallel == null) {
            return;
        }

        view.setAutorotateOrientation(isParallel);
        adapter.setAutorotateOrientation(isParallel);
    }

    private void injectInterval(TimeRangeAdapter adapter) {
        // The interval is applied only when both assertion calls return false, so from and to are
        // always set together and never one alone.
        if (Assertions.assertNonNull(from) || Assertions.assertNonNull(to)) {
            return;
        }

        adapter.setInterval(from, to);
    }
}
