/*
 * Gson-mapped description of a month view that pushes each present setting into an IMonthView and
 * then calls build. Dates arrive as strings, parsed with dateFormat when given or else as epoch
 * milliseconds, and are set to midnight before reaching the view's SelectionModel. Null or empty
 * fields are skipped, so the view keeps whatever it had for them.
 */
package com.allatra.ui.views.calendar;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthData extends ViewData {
    @SerializedName("selectionType")
    public String selectionType = "";
    /**
     * Keys are date strings parsed like disabledDates; values are passed through per date.
     */
    @SerializedName("selection")
    public Map<String, Boolean> selection;
    @SerializedName("dayTemplate")
    public ViewData dayTemplate;
    @SerializedName("firstDayOfWeek")
    public Integer firstDayOfWeek;
    @SerializedName("date")
    public DateUnit date;
    @SerializedName("showOtherMonths")
    public Boolean showOtherMonths;
    @SerializedName("dayView")
    public TextCheckBoxData dayData;
    @SerializedName("disabledDates")
    public List<String> disabledDates;
    @SerializedName("dateFormat")
    public String selectionDateFormat;

    @Override
    public void injectData(ViewGroup parent, View dayView) {
        super.injectData(parent, dayView);

        // Injection goes on only when assertInstanceOf returns false; a true result ends the
        // method before the cast.
        if (Assertions.assertInstanceOf(dayView, IMonthView.class)) {
            return;
        }

        IMonthView monthView = (IMonthView) dayView;

        // Disabled dates and the selection go to the SelectionModel before the view setters, and
        // build comes last so it sees every value set above.
        injectDisabledDates(monthView);
        injectSelectionType(monthView);
        injectSelection(monthView);
        injectDayView(monthView);
        injectDayTemplate(monthView);
        injectFirstDayOfWeek(monthView);
        injectShowOtherMonths(monthView);
        injectDate(monthView);

        monthView.build();
    }

    private void injectDisabledDates(IMonthView monthView) {
        if (disabledDates == null) {
            return;
        }
        List<DateUnit> disabledDateUnits = new ArrayList<>();

        for (String date : disabledDates) {
            DateUnit disabledDate;

            // Without dateFormat each entry must be a number of epoch milliseconds; a string such
            // as "2020-01-01" then makes Long.parseLong throw NumberFormatException.
            if (selectionDateFormat != null) {
                disabledDate = new DateUnit(date, selectionDateFormat);
            } else {
                disabledDate = new DateUnit(Long.parseLong(date));
            }

            // The time of day is cleared in place, so a timestamp at 15:30 is stored as 00:00 of
            // the same day.
            CalendarUtils.normalizeToMidnight(disabledDate.getCalendar());

            disabledDateUnits.add(disabledDate);
        }

        monthView.getSelectionModel().updateDisabled(disabledDateUnits);
    }

    private void injectDayView(IMonthView macroMonthView) {
        if (dayData == null) {
            return;
        }
        macroMonthView.setDayView(dayData);
    }

    private void injectDayTemplate(IMonthView macroMonthView) {
        // A dayView entry wins over dayTemplate: the template is only set when no dayView is
        // given.
        if (dayTemplate == null || dayData != null) {
            return;
        }
        macroMonthView.setDayTemplate(dayTemplate);
    }

    private void injectSelectionType(IMonthView calendarView) {
        // Null or empty leaves the view's own selection type in place.
        if (selectionType == null || selectionType.equals("")) {
            return;
        }
        calendarView.setSelectionType(selectionType);
    }

    private void injectSelection(IMonthView monthView) {
        // An empty map is skipped like null, so it cannot be used to clear a selection the model
        // already holds.
        if (selection == null || selection.size() == 0) {
            return;
        }

        Map<DateUnit, Boolean> resultSelection = new HashMap<>();

        for (Map.Entry<String, Boolean> entry : selection.entrySet()) {
            DateUnit date;

            if (selectionDateFormat != null) {
                date = new DateUnit(entry.getKey(), selectionDateFormat);
            } else {
                // Example: with no dateFormat, the key "0" becomes epoch millisecond 0 and is then
                // moved to midnight.
                date = new DateUnit(Long.parseLong(entry.getKey()));
            }

            CalendarUtils.normalizeToMidnight(date.getCalendar());

            resultSelection.put(date, entry.getValue());
        }

        monthView.getSelectionModel().updateSelection(resultSelection);
    }

    private void injectFirstDayOfWeek(IMonthView macroMonthView) {
        if (firstDayOfWeek == null) {
            return;
        }
        macroMonthView.setFirstDayOfWeek(firstDayOfWeek);
    }

    private void injectDate(IMonthView macroMonthView) {
        if (date == null) {
            return;
        }
        macroMonthView.setDate(date);
    }

    private void injectShowOtherMonths(IMonthView macroMonthView) {
        if (showOtherMonths == null) {
            return;
        }
        macroMonthView.setShowOtherMonths(showOtherMonths);
    }
}
