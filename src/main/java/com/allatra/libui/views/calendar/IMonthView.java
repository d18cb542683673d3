/*
 * Setter contract for a configurable month grid plus access to its SelectionModel. MonthData calls
 * the setters it has values for and then calls build() once, after all of them.
 */
package com.allatra.libui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.view.ViewData;

public interface IMonthView extends DateSelector {

    void setSelectionType(String selectionType);

    SelectionModel getSelectionModel();

    void setDayView(TextCheckBoxData dayData);

    void setDayTemplate(ViewData dayTemplate);

    void setFirstDayOfWeek(int firstDayOfWeek);

    void setDate(DateUnit date);

    void setShowOtherMonths(boolean showOtherMonths);

    void build();
}
