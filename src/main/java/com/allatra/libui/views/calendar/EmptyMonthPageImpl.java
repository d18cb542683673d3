/*
 * No-op IMonthPageView that ignores every setter, build and listener call, so a holder can always
 * call its delegate before a real implementation exists. MonthPageRecyclerView uses it as its
 * delegate until an adapter implementing IMonthPageView is set. The only member that returns
 * something is getSelectionModel.
 */
package com.allatra.libui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

import rx.functions.Action1;

public class EmptyMonthPageImpl implements IMonthPageView {

    @Override
    public void setTitleText(String titleText) {

    }

    @Override
    public void setTitleData(ViewData titleData) {

    }

    @Override
    public void setDayTitles(String[] dayTitlesText) {

    }

    @Override
    public void setDaysBarData(ViewData dayTitlesData) {

    }

    @Override
    public void setDayTitleData(ViewData dayTitleData) {

    }

    @Override
    public void setSelectionType(String selectionType) {
    }

    @Override
    public SelectionModel getSelectionModel() {
        // Builds a new SelectionModel on every call, so updates applied to one returned instance
        // are not seen through the next call.
        return new SelectionModel(this);
    }

    @Override
    public void setDayView(TextCheckBoxData dayData) {

    }

    @Override
    public void setDayTemplate(ViewData dayTemplate) {

    }

    @Override
    public void setFirstDayOfWeek(int firstDayOfWeek) {

    }

    @Override
    public void setDate(DateUnit date) {

    }

    @Override
    public void setShowOtherMonths(boolean showOtherMonths) {

    }

    @Override
    public void build() {

    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {

    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {

    }

    @Override
    public void clearListeners() {

    }
}
