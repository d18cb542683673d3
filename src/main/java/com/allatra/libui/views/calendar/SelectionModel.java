/*
 * Holds the set of selected dates shared by one or more month grids, applies the selection type
 * when a day checkbox is checked or unchecked, and gives listeners the sorted selection. Each
 * selected date maps to the checkbox that selected it, so a later change can uncheck it; dates set
 * from outside or filled in by a range map to detached CheckBoxImpl objects. Range picks and range
 * clears change dates other than the tapped one, so those paths post view.build() to redraw every
 * cell from contains() and isEnabled(). Types are plain strings checked by the SelectionType
 * annotation.
 */
package com.allatra.libui.views.calendar;

import android.os.Handler;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.LastBounce;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.checkbox.CheckBoxImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class SelectionModel implements DateSelector {
    /**
     * Range anchor: set by the first pick of a range and by a pick that starts a new range.
     */
    private DateUnit lastSelected;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectionType {
        /**
         * Selection type was not set.
         */
        String SelectionTypeUndefined = "";
        /**
         * Month is fully read-only; the user cannot change dates.
         */
        String SelectionTypeNone = "none";
        /**
         * Only one day can be selected at a time.
         */
        String SelectionTypeSingle = "single";
        /**
         * Several days can be selected at the same time.
         */
        String SelectionTypeMultiply = "multiply";
        /**
         * All days from the first picked day to the second picked day are selected.
         */
        String SelectionTypeRange = "range";
    }

    private String type = null;
    /**
     * The key set is the selection; the values are the checkboxes to uncheck when the selection is
     * cleared.
     */
    private final Map<DateUnit, CheckBox> selected = new HashMap<>();
    private final List<DateUnit> disabledDates = new ArrayList<>();
    private final List<Action1<List<DateUnit>>> listeners = new ArrayList<>();
    /**
     * The grid or adapter that is rebuilt after range changes.
     */
    private IMonthView view;
    /**
     * Listener notification goes through this bounce object instead of being called directly.
     */
    private LastBounce bounce = new LastBounce();

    SelectionModel(IMonthView view) {
        // Starts read-only until setType is called.
        type = SelectionType.SelectionTypeNone;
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

    public void updateDisabled(List<DateUnit> disabledDates) {
        this.disabledDates.clear();
        this.disabledDates.addAll(disabledDates);
    }

    /**
     * True entries are added with a detached checkbox placeholder and false entries are removed;
     * nothing is redrawn or notified here, so a rebuild is needed to show the change.
     */
    public void updateSelection(Map<DateUnit, Boolean> selection) {
        for (Map.Entry<DateUnit, Boolean> item : selection.entrySet()) {
            if (item.getValue()) {
                selected.put(item.getKey(), new CheckBoxImpl());
            } else {
                selected.remove(item.getKey());
            }
        }
    }

    boolean isEnabled(DateUnit date) {
        // Linear search through disabledDates that relies on DateUnit equality.
        return !disabledDates.contains(date);
    }

    /**
     * Called from a day checkbox's will-change listener; the boolean result is passed back as that
     * listener's return value.
     */
    boolean onSelectionChanged(CheckBox checkBox, boolean isChecked, DateUnit date) {
        if (isChecked) {
            return onSelect(checkBox, date);
        } else {
            return onDeselect(date);
        }
    }

    private boolean onSelect(CheckBox checkBox, DateUnit date) {
        // Single clears and unchecks the old day before adding the new one; multiply just adds.
        switch (type) {
            case SelectionType.SelectionTypeNone: {
                return false;
            }
            case SelectionType.SelectionTypeSingle: {
                deselectAllAndClear();
                selected.put(date, checkBox);
                bounce.call(this::notifyListeners);
                return true;
            }
            case SelectionType.SelectionTypeMultiply: {
                selected.put(date, checkBox);
                bounce.call(this::notifyListeners);
                return true;
            }
            case SelectionType.SelectionTypeRange: {
                // Range mode works by selection size: 0 sets the anchor, 1 expands to the full
                // range, and more than 1 starts over.
                switch (selected.size()) {
                    case 0: {
                        selected.put(date, checkBox);
                        lastSelected = date;
                        return true;
                    }
                    case 1: {
                        // The anchor is read back from the map, and generateDaysRange builds the
                        // days between it and the new date; all of them share one placeholder
                        // checkbox.
                        lastSelected = selected.keySet().iterator().next();
                        selected.clear();
                        List<DateUnit> rangeList = CalendarUtils.generateDaysRange(lastSelected, date);
                        CheckBoxImpl fakeCb = new CheckBoxImpl();
                        for (DateUnit dateUnit : rangeList) {
                            selected.put(dateUnit, fakeCb);
                        }
                        bounce.call(this::notifyListeners);
                        // Returns false and posts build(), so every cell, including the tapped
                        // one, is redrawn from the new selection after this callback finishes.
                        new Handler().post(() -> view.build());
                        return false;
                    }
                    default: {
                        deselectAllAndClear();
                        selected.put(date, checkBox);
                        lastSelected = date;
                        // After a completed range, a new pick clears it and becomes the next
                        // anchor; listeners are not told until that range is finished.
                        new Handler().post(() -> view.build());
                        return false;
                    }
                }
            }
            default:
                Assertions.fail("Unknown selection type %s!", type);
        }
        return false;
    }

    private void notifyListeners() {
        // An empty selection is not reported, so removing the last date sends listeners nothing.
        if (selected.size() == 0) return;
        ArrayList<DateUnit> data = new ArrayList<DateUnit>(selected.keySet());
        // Listeners all receive the same new list, sorted by DateUnitComparator.
        Collections.sort(data, new DateUnit.DateUnitComparator());
        for (Action1<List<DateUnit>> action1 : listeners) {
            action1.call(data);
        }
    }

    private boolean onDeselect(DateUnit date) {
        // Unchecking any day of a completed range clears the whole range and redraws. Otherwise
        // only that date is removed and listeners are notified.
        if (type.equals(SelectionType.SelectionTypeRange) && selected.size() > 1) {
            deselectAllAndClear();
            new Handler().post(() -> view.build());
            return false;
        } else {
            selected.remove(date);
            bounce.call(this::notifyListeners);
            return true;
        }
    }

    private void deselectAllAndClear() {
        for (Map.Entry<DateUnit, CheckBox> entry : selected.entrySet()) {
            // Unchecks every stored checkbox, placeholders included, before the entries are
            // dropped.
            entry.getValue().performChecked(false);
        }
        selected.clear();
    }
}
