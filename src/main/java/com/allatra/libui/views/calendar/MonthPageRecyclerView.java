/*
 * Recycler view that exposes the month-page contract by forwarding every IMonthPageView call to
 * its adapter. Until an adapter implementing IMonthPageView is set, calls go to an
 * EmptyMonthPageImpl and have no effect, so settings must be injected after setAdapter. Setting an
 * adapter of any other type leaves the previous delegate in place.
 */
package com.allatra.libui.views.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.recycler.RotatingRecyclerView;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

import rx.functions.Action1;

public class MonthPageRecyclerView extends RotatingRecyclerView implements IMonthPageView{

    /**
     * Delegate for all IMonthPageView calls; it is replaced only in setAdapter.
     */
    private IMonthPageView monthPageAdapter = new EmptyMonthPageImpl();

    public MonthPageRecyclerView(Context context) {
        super(context);
    }

    public MonthPageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthPageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Only adapters that implement IMonthPageView become the delegate. A null or plain adapter
        // fails instanceof and keeps the current delegate, so calls may still reach an adapter
        // that is no longer attached.
        if (adapter instanceof IMonthPageView) {
            monthPageAdapter = (IMonthPageView) adapter;
        }
    }

    @Override
    public void setTitleText(String titleText) {
        monthPageAdapter.setTitleText(titleText);
    }

    @Override
    public void setDayTitles(String[] dayTitlesText) {
        monthPageAdapter.setDayTitles(dayTitlesText);
    }

    @Override
    public void setTitleData(ViewData titleData) {
        monthPageAdapter.setTitleData(titleData);
    }

    @Override
    public void setDaysBarData(ViewData dayTitlesData) {
        monthPageAdapter.setDaysBarData(dayTitlesData);
    }

    @Override
    public void setDayTitleData(ViewData dayTitleData) {
        monthPageAdapter.setDayTitleData(dayTitleData);
    }

    @Override
    public SelectionModel getSelectionModel() {
        // Before a month-page adapter is set, this returns a new SelectionModel from
        // EmptyMonthPageImpl on each call.
        return monthPageAdapter.getSelectionModel();
    }

    @Override
    public void setDayView(TextCheckBoxData dayData) {
        monthPageAdapter.setDayView(dayData);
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
    public void setShowOtherMonths(boolean showOtherMonths) {
        monthPageAdapter.setShowOtherMonths(showOtherMonths);
    }

    @Override
    public void build() {
        monthPageAdapter.build();
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {
        monthPageAdapter.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {
        monthPageAdapter.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        monthPageAdapter.clearListeners();
    }

    @Override
    public void setSelectionType(String selectionType) {
        monthPageAdapter.setSelectionType(selectionType);
    }
}
