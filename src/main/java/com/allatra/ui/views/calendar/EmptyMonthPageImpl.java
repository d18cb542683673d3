package com.allatra.ui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

import rx.functions.Action1;

public class EmptyMonthPageImpl implements IMonthPageView {
    @Override
    public void setTitleText(String title) {
    }

    @Override
    public void setDayTitles(String[] dayTitles) {
    }

    @Override
    public void setTitleData(ViewData titleView) {
    }

    @Override
    public void setDaysBarData(ViewData daysBarView) {
    }

    @Override
    public void setDayTitleData(ViewData dayTitleView) {

    }

    @Override
    public void setSelectionType(String selectionType) {
    }

    /**
     * A new SelectionModel is built on every call and none is kept, so disabled dates or a
     * selection pushed into the result are not seen by the next call.
     */
    @Override
    public SelectionModel getSelectionModel() {
        return new SelectionModel(this);
    }

    @Override
    public void setDayView(TextCheckBoxData dayView) {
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
    public void setShowOtherMonths(boolean canSelectOtherMonths) {
    }

    @Override
    public void build() {
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> selectionListener) {
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> selectionListener) {
    }

    @Override
    public void clearListeners() {
    }
}
