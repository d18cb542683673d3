/*
 * Gson-mapped description of a month view whose injectData pushes each field that was given into
 * an IMonthView and then calls build() once. Fields left null, and an empty selectionType or
 * selection map, are skipped, so the view keeps its own values for them. Strings in disabledDates
 * and the selection keys become DateUnit values: with selectionDateFormat when it is set,
 * otherwise through Long.parseLong. Each such date is set to midnight before it reaches the view's
 * SelectionModel.
 */
package com.allatra.libui.views.calendar;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthData extends ViewData {

    @SerializedName("disabledDates")
    public List<String> disabledDates;

    @SerializedName("selectionType")
    public String selectionType = "";

    /**
     * Keys are date strings read as described for dateFormat; each Boolean is passed unchanged to
     * SelectionModel.updateSelection.
     */
    @SerializedName("selection")
    public Map<String, Boolean> selection;

    /**
     * Pattern for the strings in disabledDates and the selection keys. When it is null those
     * strings must be numeric, because Long.parseLong throws NumberFormatException otherwise.
     */
    @SerializedName("dateFormat")
    public String selectionDateFormat;

    @SerializedName("dayView")
    public TextCheckBoxData dayData;

    @SerializedName("dayTemplate")
    public ViewData dayTemplate;

    @SerializedName("firstDayOfWeek")
    public Integer firstDayOfWeek;

    @SerializedName("date")
    public DateUnit date;

    @SerializedName("showOtherMonths")
    public Boolean showOtherMonths;

    @Override
    public void injectData(@Nullable ViewGroup rootView, View view) {
        super.injectData(rootView, view);
        // The cast below is reached only when this call returns false; otherwise nothing beyond
        // the superclass injection happens.
        if (Assertions.assertInstanceOf(view, IMonthView.class)) {
            return;
        }
        IMonthView monthView = (IMonthView) view;
        injectDisabledDates(monthView);
        injectSelectionType(monthView);
        injectSelection(monthView);
        injectDayView(monthView);
        injectDayTemplate(monthView);
        injectFirstDayOfWeek(monthView);
        injectShowOtherMonths(monthView);
        injectDate(monthView);
        // build() runs once, after every setter above, including setDate, has been applied.
        monthView.build();
    }

    private void injectDisabledDates(IMonthView monthView) {
        if (this.disabledDates == null) {
            return;
        }
        List<DateUnit> disabled = new ArrayList<>();
        for (String disabledDate : this.disabledDates) {
            DateUnit da;
            if (selectionDateFormat != null) {
                da = new DateUnit(disabledDate, selectionDateFormat);
            } else {
                da = new DateUnit(Long.parseLong(disabledDate));
            }
            // Sets the parsed date to midnight, e.g. 14:30 and 09:00 on the same day both become
            // 00:00 of that day.
            CalendarUtils.normalizeToMidnight(da.getCalendar());
            disabled.add(da);
        }
        monthView.getSelectionModel().updateDisabled(disabled);
    }

    private void injectDayView(IMonthView monthView) {
        if (dayData == null) {
            return;
        }
        monthView.setDayView(dayData);
    }

    private void injectDayTemplate(IMonthView monthView) {
        // A dayTemplate is used only when no dayView is given; when both are present, dayView
        // wins.
        if (dayTemplate == null || dayData != null) {
            return;
        }
        monthView.setDayTemplate(dayTemplate);
    }

    private void injectSelectionType(IMonthView monthView) {
        if (selectionType == null || selectionType.equals("")) {
            return;
        }
        monthView.setSelectionType(selectionType);
    }

    @SuppressLint("UseSparseArrays")
    private void injectSelection(IMonthView monthView) {
        // An empty map is treated like null, so this path never sends an empty selection to the
        // model.
        if (selection == null || selection.size() == 0) {
            return;
        }
        Map<DateUnit, Boolean> parsedSelection = new HashMap<>();
        for (Map.Entry<String, Boolean> entry : selection.entrySet()) {
            DateUnit da;
            if (selectionDateFormat != null) {
                da = new DateUnit(entry.getKey(), selectionDateFormat);
            } else {
                da = new DateUnit(Long.parseLong(entry.getKey()));
            }
            CalendarUtils.normalizeToMidnight(da.getCalendar());
            parsedSelection.put(da, entry.getValue());
        }
        monthView.getSelectionModel().updateSelection(parsedSelection);
    }

    private void injectFirstDayOfWeek(IMonthView monthView) {
        if (firstDayOfWeek == null) {
            return;
        }
        monthView.setFirstDayOfWeek(firstDayOfWeek);
    }

    private void injectDate(IMonthView monthView) {
        if (date == null) {
            return;
        }
        monthView.setDate(date);
    }

    private void injectShowOtherMonths(IMonthView monthView) {
        if (this.showOtherMonths == null) {
            return;
        }
        monthView.setShowOtherMonths(this.showOtherMonths);
    }
}
