/*
 * Adds page parts to MonthData: title view data, days bar data, per-weekday title data, a fixed
 * title text and seven weekday names, each pushed to an IMonthPageView when present.
 */
package com.allatra.ui.views.calendar;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.ViewData;

public class MonthPageData extends MonthData {
    @SerializedName("titleView")
    public ViewData titleData;
    @SerializedName("daysBarView")
    public ViewData daysBarData;
    @SerializedName("dayTitleView")
    public ViewData dayTitleData;
    @SerializedName("titleText")
    public String titleText;
    @SerializedName("dayTitlesText")
    public String[] dayTitles;

    @Override
    public void injectData(ViewGroup parent, View dayView) {
        // The parent class already calls build on the view, so the page setters below run after
        // build.
        super.injectData(parent, dayView);

        // As in the parent class, the page steps run only when assertInstanceOf returns false.
        if (Assertions.assertInstanceOf(dayView, IMonthPageView.class)) {
            return;
        }

        IMonthPageView monthPageView = (IMonthPageView) dayView;

        injectTitleData(monthPageView);
        injectDaysBarData(monthPageView);
        injectDayTitleData(monthPageView);
        injectTitleText(monthPageView);
        injectDayTitles(monthPageView);
    }

    private void injectDaysBarData(IMonthPageView macroMonthPageView) {
        if (daysBarData == null) {
            return;
        }
        macroMonthPageView.setDaysBarData(daysBarData);
    }

    private void injectDayTitleData(IMonthPageView macroMonthPageView) {
        if (dayTitleData == null) {
            return;
        }
        macroMonthPageView.setDayTitleData(dayTitleData);
    }

    private void injectTitleData(IMonthPageView macroMonthPageView) {
        if (titleData == null) {
            return;
        }
        macroMonthPageView.setTitleData(titleData);
    }

    private void injectDayTitles(IMonthPageView macroMonthPageView) {
        // The names are passed on only when assertEqualInts on their length against 7 returns
        // false; a null array is skipped.
        if (dayTitles == null || Assertions.assertEqualInts(dayTitles.length, 7, "Number of day titles must be equal to week length!")) {
            return;
        }
        macroMonthPageView.setDayTitles(dayTitles);
    }

    private void injectTitleText(IMonthPageView macroMonthPageView) {
        if (titleText == null) {
            return;
        }
        macroMonthPageView.setTitleText(titleText);
    }
}
