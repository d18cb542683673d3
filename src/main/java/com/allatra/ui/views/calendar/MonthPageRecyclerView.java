/*
 * A rotating RecyclerView that also acts as an IMonthPageView by forwarding every call to its
 * adapter. Until an adapter implementing IMonthPageView is set, calls go to an EmptyMonthPageImpl
 * and have no effect, so setAdapter should come before month data is injected.
 */
package com.allatra.ui.views.calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.recycler.RotatingRecyclerView;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

import rx.functions.Action1;

public class MonthPageRecyclerView extends RotatingRecyclerView implements IMonthPageView {
    /**
     * Starts as the no-op page so forwarding never hits null.
     */
    private IMonthPageView monthPageAdapter = new EmptyMonthPageImpl();

    public MonthPageRecyclerView(Context context) {
        super(context);
    }

    public MonthPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthPageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not an IMonthPageView is attached to the list but leaves the current
        // delegate unchanged, which may be an earlier month adapter or the no-op page.
        if (adapter instanceof IMonthPageView) {
            monthPageAdapter = (IMonthPageView) adapter;
        }
    }

    @Override
    public void setTitleText(String text) {
        monthPageAdapter.setTitleText(text);
    }

    @Override
    public void setDayTitles(String[] dayTitles) {
        monthPageAdapter.setDayTitles(dayTitles);
    }

    @Override
    public void setTitleData(ViewData titleView) {
        monthPageAdapter.setTitleData(titleView);
    }

    @Override
    public void setDaysBarData(ViewData daysBarView) {
        monthPageAdapter.setDaysBarData(daysBarView);
    }

    @Override
    public void setDayTitleData(ViewData dayTitleView) {
        monthPageAdapter.setDayTitleData(dayTitleView);
    }

    @Override
    public void setSelectionType(String selectionType) {
        monthPageAdapter.setSelectionType(selectionType);
    }

    @Override
    public SelectionModel getSelectionModel() {
        // With the no-op delegate this returns a new model each call, and nothing written to it is
        // kept.
        return monthPageAdapter.getSelectionModel();
    }

    @Override
    public void setDayView(TextCheckBoxData dayView) {
        monthPageAdapter.setDayView(dayView);
    }

    @Override
    public void setDayTemplate(ViewData dayTemplate) {
        monthPageAdapter.setDayTemplate(dayTemplate);
    }

    @Override
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        monthPageAdapter.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Override
    public void setDate(DateUnit date) {
        monthPageAdapter.setDate(date);
    }

    @Override
    public void setShowOtherMonths(boolean canSelectOtherMonths) {
        monthPageAdapter.setShowOtherMonths(canSelectOtherMonths);
    }

    @Override
    public void build() {
        monthPageAdapter.build();
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> selectionListener) {
        monthPageAdapter.addSelectionListener(selectionListener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> selectionListener) {
        monthPageAdapter.removeSelectionListener(selectionListener);
    }

    @Override
    public void clearListeners() {
        monthPageAdapter.clearListeners();
    }
}
