/*
 * Adds page-level settings to a month view: the title text and its styling, the weekday-name bar,
 * and the styling of each day title in that bar.
 */
package com.allatra.libui.views.calendar;

import com.allatra.libui.views.view.ViewData;

public interface IMonthPageView extends IMonthView{

    void setTitleText(String titleText);

    void setTitleData(ViewData titleData);

    void setDayTitles(String[] dayTitlesText);

    void setDaysBarData(ViewData dayTitlesData);

    void setDayTitleData(ViewData dayTitleData);
}
