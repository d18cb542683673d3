/*
 * Extends the month description with page parts: the title view and its text, the weekday bar, and
 * the per-day title style. injectData first runs the month injection, which already calls build(),
 * and then applies each page setting only when it was given.
 */
package com.allatra.libui.views.calendar;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.ViewData;

public class MonthPageData extends MonthData {

    @SerializedName("daysBarView")
    public ViewData daysBarData;

    @SerializedName("dayTitleView")
    public ViewData dayTitleData;

    @SerializedName("titleText")
    public String titleText;

    @SerializedName("dayTitlesText")
    public String[] dayTitles;

    @SerializedName("titleView")
    public ViewData titleData;

    @Override
    public void injectData(@Nullable ViewGroup rootView, View view) {
        // Runs first, so the inner month view is already built when the titles are applied; in
        // MonthPageView, setTitleText and setDayTitles refresh their texts themselves.
        super.injectData(rootView, view);
        // The cast below is reached only when this call returns false.
        if (Assertions.assertInstanceOf(view, IMonthPageView.class)) {
            return;
        }
        IMonthPageView monthPageView = (IMonthPageView) view;
        injectTitleData(monthPageView);
        injectDaysBarData(monthPageView);
        injectDayTitleData(monthPageView);
        injectTitleText(monthPageView);
        injectDayTitles(monthPageView);
    }

    private void injectDaysBarData(IMonthPageView monthPageView) {
        if (daysBarData == null) {
            return;
        }
        monthPageView.setDaysBarData(daysBarData);
    }

    private void injectDayTitleData(IMonthPageView monthPageView) {
        if (dayTitleData == null) {
            return;
        }
        monthPageView.setDayTitleData(dayTitleData);
    }
    private void injectTitleData(IMonthPageView monthPageView) {
        if (titleData == null) {
            return;
        }
        monthPageView.setTitleData(titleData);
    }

    private void injectDayTitles(IMonthPageView monthPageView) {
        if (dayTitles == null) {
            return;
        }
        // When this call returns true the titles are not applied. MonthPageView fills one title
        // per child of the days bar from this array, by index.
        if (Assertions.assertEqualInts(dayTitles.length, 7, "Number of day titles must be equal to week length!")) {
            return;
        }
        monthPageView.setDayTitles(dayTitles);
    }

    private void injectTitleText(IMonthPageView monthPageView) {
        if (titleText == null) {
            return;
        }
        monthPageView.setTitleText(titleText);
    }
}
