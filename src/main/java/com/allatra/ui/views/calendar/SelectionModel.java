/*
 * Keeps the selected dates for one or more month views and applies the current selection type's
 * rules when a day checkbox is toggled. Each selected date maps to the checkbox that shows it, so
 * clearing a selection can uncheck visible cells; dates added in code or filled in by a range get
 * a CheckBoxImpl instead. Month views call onSelectionChanged from their day listeners and read
 * contains and isEnabled while building. After range changes, this model posts build() on the view
 * it was given, so the whole grid redraws from the stored set, and listeners receive the selected
 * dates sorted.
 */
package com.allatra.ui.views.calendar;

import android.os.Handler;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.LastBounce;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.checkbox.CheckBoxImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class SelectionModel implements DateSelector  {
    private IMonthView view;
    /**
     * Starts as none, which turns down every tap until setType is called.
     */
    private String type = SelectionModel.SelectionType.SelectionTypeNone;
    /**
     * First end of a range; in the one-selected case it is reloaded from the map before use.
     */
    private DateUnit lastSelected;
    /**
     * Keyed by DateUnit, so lookups depend on DateUnit equality and hashing; the value is the
     * checkbox to uncheck when the selection is cleared.
     */
    private final Map<DateUnit, CheckBox> selected = new HashMap<>();
    private final List<DateUnit> disabledDates = new ArrayList<>();
    private final List<Action1<List<DateUnit>>> listeners = new ArrayList<>();
    private LastBounce bounce = new LastBounce();

    SelectionModel(IMonthView view) {
        this.view = view;
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    public void setType(@SelectionType String type) {
        this.type = type;
    }

    public boolean contains(DateUnit date) {
        return selected.containsKey(date);
    }

    public void updateDisabled(List<DateUnit> input) {
        disabledDates.clear();
        disabledDates.addAll(input);
    }

    /**
     * Adds or removes dates without touching any view or notifying listeners; views show the
     * change on their next build.
     */
    public void updateSelection(Map<DateUnit, Boolean> input) {
        for (Map.Entry<DateUnit, Boolean> entry : input.entrySet()) {
            if (entry.getValue()) {
                selected.put(entry.getKey(), new CheckBoxImpl());
            } else {
                selected.remove(entry.getKey());
            }
        }
    }

    boolean isEnabled(DateUnit model) {
        return !disabledDates.contains(model);
    }

    /**
     * The boolean goes back to the day's check-will-change listener set up in MonthView.
     */
    boolean onSelectionChanged(CheckBox dayCheckBox, boolean checked, DateUnit dayModel) {
        if (checked) {
            return onSelect(dayCheckBox, dayModel);
        } else {
            return onDeselect(dayModel);
        }
    }

    private boolean onSelect(CheckBox dayCheckBox, DateUnit date) {
        switch (type) {
            case SelectionType.SelectionTypeNone:
                // none: returns false for every tap.
                return false;

            case SelectionType.SelectionTypeMultiply:
                selected.put(date, dayCheckBox);
                bounce.call(this::notifyListeners);
                return true;

            case SelectionType.SelectionTypeSingle:
                // single: unchecks and drops every earlier date first, so at most one stays
                // selected.
                deselectAllAndClear();
                selected.put(date, dayCheckBox);
                bounce.call(this::notifyListeners);
                return true;

            case SelectionType.SelectionTypeRange:
                switch (selected.size()) {
                    // range with nothing selected: stores the first end and returns true without
                    // notifying listeners.
                    case 0:
                        selected.put(date, dayCheckBox);
                        lastSelected = date;
                        return true;
                    case 1:
                        // range with one date selected: the stored date and the tapped one become
                        // the two ends given to generateDaysRange, and every generated day shares
                        // one CheckBoxImpl.
                        lastSelected = selected.keySet().iterator().next();
                        selected.clear();
                        List<DateUnit> range = CalendarUtils.generateDaysRange(lastSelected, date);
                        CheckBoxImpl intermediateCheckbox = new CheckBoxImpl();
                        for (DateUnit dayModel : range) {
                            selected.put(dayModel, intermediateCheckbox);
                        }
                        bounce.call(this::notifyListeners);
                        // Posting defers the rebuild until the current tap handler has returned;
                        // this path returns false, and cells show the range through the rebuild,
                        // which checks each cell whose date contains reports.
                        new Handler().post(() -> view.build());
                        break;
                    default:
                        // range already filled: the tap starts a new range from this date.
                        deselectAllAndClear();
                        selected.put(date, dayCheckBox);
                        lastSelected = date;
                        new Handler().post(() -> view.build());
                        break;
                }
                break;

            default:
                Assertions.fail("Unknown selection type %s!", type);
                break;
        }
        return false;
    }

    private void notifyListeners() {
        // An empty selection is never reported, so removing the last selected date sends no
        // notification.
        if (selected.size() == 0) {
            return;
        }
        // Listeners get a sorted copy: dates tapped as the 12th, 3rd and 7th arrive as 3rd, 7th,
        // 12th.
        List<DateUnit> input = new ArrayList<>(selected.keySet());
        Collections.sort(input, new DateUnit.DateUnitComparator());
        for (Action1<List<DateUnit>> l : listeners) {
            l.call(input);
        }
    }

    private boolean onDeselect(DateUnit date) {
        // Unchecking any day of a completed range clears the whole range and returns false, and
        // the posted rebuild then unchecks the cells.
        if (type.equals(SelectionType.SelectionTypeRange) && selected.size() > 1) {
            deselectAllAndClear();
            new Handler().post(() -> view.build());
            return false;
        }
        selected.remove(date);
        bounce.call(this::notifyListeners);
        return true;
    }

    private void deselectAllAndClear() {
        for (Map.Entry<DateUnit, CheckBox> elem : selected.entrySet()) {
            // Unchecks each stored checkbox before the map is emptied, so visible cells match the
            // cleared state.
            elem.getValue().performChecked(false);
        }
        selected.clear();
    }

    /**
     * Source-only marker for setType's parameter; its string constants are the values the switch
     * in onSelect handles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectionType {
        String SelectionTypeUndefined = "";
        String SelectionTypeNone = "none";
        String SelectionTypeMultiply = "multiply";
        String SelectionTypeRange = "range";
        String SelectionTypeSingle = "single";
    }
}
