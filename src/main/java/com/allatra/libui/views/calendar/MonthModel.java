/*
 * Holds the SelectionModel passed in at construction, which never changes, and a mutable current
 * date that starts as a default-constructed DateUnit. MonthPageView hands this model to its inner
 * MonthView.
 */
package com.allatra.libui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;

public class MonthModel {

    private final SelectionModel selectionModel;

    private DateUnit date = new DateUnit();

    public MonthModel(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setDate(DateUnit date) {
        this.date = date;
    }

    public DateUnit getDate() {
        return date;
    }
}
