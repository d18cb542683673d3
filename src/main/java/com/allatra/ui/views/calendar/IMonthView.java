/*
 * Contract for a configurable month grid. Setters store settings such as selection type, day cell
 * look, first weekday, shown month and other-month days; build is called after them to apply the
 * settings.
 */
package com.allatra.ui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.view.ViewData;

public interface IMonthView extends DateSelector {
    void setSelectionType(String selectionType);

    SelectionModel getSelectionModel();

    void setDayView(TextCheckBoxData dayView);

    void setDayTemplate(ViewData dayTemplate);

    void setFirstDayOfWeek(int firstDayOfWeek);

    void setDate(DateUnit date);

    void setShowOtherMonths(boolean canSelectOtherMonths);

    void build();
}
