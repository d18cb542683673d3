/*
 * Extends the month contract with the parts of a full page: a title line and a bar of weekday
 * names above the day grid, with their texts and view data.
 */
package com.allatra.ui.views.calendar;

import com.allatra.ui.views.view.ViewData;

public interface IMonthPageView extends IMonthView {
    void setTitleText(String title);

    void setDayTitles(String[] dayTitles);

    void setTitleData(ViewData titleView);

    void setDaysBarData(ViewData daysBarView);

    void setDayTitleData(ViewData dayTitleView);
}
