/*
 * Holds the shown month's date, starting at a new DateUnit, together with the SelectionModel given
 * at construction, which cannot be replaced.
 */
package com.allatra.ui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;

public class MonthModel {
    private DateUnit date = new DateUnit();
    private final SelectionModel selectionModel;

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
