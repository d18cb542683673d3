/*
 * Lays out one month as a grid of seven columns and six rows of day cells, each a checkbox with a
 * text label, and passes taps to the SelectionModel held in monthModel. Callers set the day
 * template or day data, the first weekday, other-month visibility and the date, then call build().
 * build() counts the weeks the month spans, rewinds the working Calendar cal to the first grid
 * cell and walks 42 days forward, filling associatedDates and creating or reusing one child per
 * cell. onMeasure then gives every child a seventh of the width and a sixth of the height, and
 * reports only as many rows as the month occupies.
 */
package com.allatra.ui.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.uibuilder.HierarchyBuilder;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.checkbox.CheckBoxImpl;
import com.allatra.ui.views.checkbox.TextCheckBox;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.view.ViewData;

import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

/**
 * Cells are children in row-major order at index week * 7 + day, the same keys used in
 * associatedDates, and build() relies on that order to reuse children.
 */
public class MonthView extends GridLayout implements IMonthView {
    private static final String CHECKBOX_ID = "checkbox";
    private static final String TEXT_ID = "text";
    /**
     * Seven columns by six rows gives 42 cells, which holds a 31-day month as long as the leading
     * offset stays under a week.
     */
    private static final int DAYS = 7;
    private static final int WEEKS = 6;
    // common fields
    private MonthModel monthModel = new MonthModel(new SelectionModel(this));
    /**
     * Maps each cell index, 0 to 41, to the date build() gave it; day listeners read from here at
     * tap time, so a rebuild changes the date a reused cell reports.
     */
    private SparseArray<DateUnit> associatedDates = new SparseArray<>();
    /**
     * Working cursor that setDate, build, calcWeeksOccupied and prepareCalendarForIteration all
     * overwrite, so between calls only its first-day-of-week setting is meant to persist.
     */
    private Calendar cal = Calendar.getInstance();
    private boolean showOtherMonths = true;
    /**
     * When true, every month gets all six rows and a short month may get a whole leading week;
     * when false, only the weeks the month touches are shown.
     */
    private boolean isFixedSize = false;
    // custom view fields
    private ViewData dayTemplate;
    private TextCheckBoxData dayData = new TextCheckBoxData();
    /**
     * Rows the current month spans, set by calcWeeksOccupied and read by onMeasure and by the row
     * weight of newly created cells.
     */
    private int weeksOccupied = WEEKS;

    public MonthView(Context context) {
        super(context);
        init();
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every cell gets an equal share of the full grid: a 700 by 600 spec gives 100 by 100
        // pixel cells, whatever number of weeks is shown.
        int dayWidth = MeasureSpec.getSize(widthMeasureSpec) / DAYS;
        int dayHeight = MeasureSpec.getSize(heightMeasureSpec) / WEEKS;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Only children whose laid-out size differs get new params and a layout request, so
            // cells that already fit are left alone.
            if (v.getWidth() != dayWidth || v.getHeight() != dayHeight) {
                View child = v;
                child.getLayoutParams().width = dayWidth;
                child.getLayoutParams().height = dayHeight;
                child.requestLayout();
            }
        }

        // The height passed on covers only the occupied rows, keeping the parent's measure mode:
        // 100-pixel rows in a five-week month give 500 pixels.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(dayHeight * weeksOccupied, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    public void setSelectionType(String type) {
        monthModel.getSelectionModel().setType(type);
    }

    @Override
    public SelectionModel getSelectionModel() {
        return monthModel.getSelectionModel();
    }

    @Override
    public void setDayView(TextCheckBoxData data) {
        this.dayData = data;
    }

    @Override
    public void setDayTemplate(ViewData data) {
        this.dayTemplate = data;
    }

    @Override
    public void setFirstDayOfWeek(int day) {
        cal.setFirstDayOfWeek(day);
    }

    public int getFirstDayOfWeek() {
        return cal.getFirstDayOfWeek();
    }

    @Override
    public void setDate(DateUnit date) {
        // Both the model and cal take the date. build re-reads it from the model.
        this.monthModel.setDate(date);
        this.cal.set(date.getYear(), date.getMonth(), date.getDay());
    }

    public DateUnit getDate() {
        return monthModel.getDate();
    }

    @Override
    public void setShowOtherMonths(boolean flag) {
        this.showOtherMonths = flag;
    }

    @Override
    public void build() {
        // Order matters: weeksOccupied must be known before cells are set up, since it decides
        // which rows go GONE, and both helpers move cal, so prepareCalendarForIteration has to run
        // last.
        calcWeeksOccupied();
        prepareCalendarForIteration();
        associatedDates.clear();

        // currentDay runs 0 to 41 and always equals week * 7 + day, so it is both the
        // associatedDates key and the child position.
        int currentDay = 0;
        for (int week = 0; week < WEEKS; week++) {
            for (int day = 0; day < DAYS; day++, currentDay++) {
                // The date is read before cal advances one day at the end of the loop, so cell 0
                // holds the first leading date and Calendar.add carries the walk across month
                // ends.
                DateUnit date = new DateUnit(cal);
                associatedDates.put(currentDay, date);
                boolean isNotOccupied = week >= weeksOccupied;
                View v = getDayView(day, week);
                setupDayView(v, currentDay, isNotOccupied);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {
        monthModel.getSelectionModel().addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {
        monthModel.getSelectionModel().removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        monthModel.getSelectionModel().clearListeners();
    }

    public void setMonthModel(MonthModel model) {
        this.monthModel = model;
    }
    //-----------------------------------------------------------
    // private
    //-----------------------------------------------------------

    private void prepareCalendarForIteration() {
        // Starts from the model's date and then moves to the 1st, so findDayOffset is measured
        // from the month's first day.
        cal.set(monthModel.getDate().getYear(), monthModel.getDate().getMonth(), monthModel.getDate().getDay());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOffset = CalendarUtils.findDayOffset(cal);
        if (isFixedSize) {
            int daysInMonth = CalendarUtils.getDaysInMonth(monthModel.getDate().getMonth(), monthModel.getDate().getYear());
            // Fixed-size case: 28 days with offset 0 fills 4 rows and 28 % 7 leaves freeColumns =
            // 7; since 0 is not above 7, a whole previous week is prepended, leaving one week
            // before the month and one after.
            int weeksInMonth = (int) Math.ceil((daysInMonth + dayOffset) / (float) DAYS);
            int freeColumns = DAYS - (daysInMonth + dayOffset) % DAYS;
            if (weeksInMonth < WEEKS && dayOffset <= freeColumns) {
                dayOffset += DAYS;
            }
        }
        // Rewinds cal by the offset so the loop in build starts at the grid's first cell, which
        // falls in the previous month whenever the offset is above zero.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset * -1);
    }

    private void calcWeeksOccupied() {
        if (isFixedSize) {
            weeksOccupied = WEEKS;
            return;
        }
        // Uses day 1 of the model's month directly; whatever day setDate stored in cal plays no
        // part here.
        cal.set(monthModel.getDate().getYear(), monthModel.getDate().getMonth(), 1);
        int dayOffset = CalendarUtils.findDayOffset(cal);
        int daysInMonth = CalendarUtils.getDaysInMonth(monthModel.getDate().getMonth(), monthModel.getDate().getYear());
        // Rounds partial rows up: 30 days with offset 2 fill 32 cells, and ceil(32 / 7) = 5 weeks;
        // 31 days with offset 6 need 37 cells and 6 weeks.
        weeksOccupied = (int) Math.ceil((daysInMonth + dayOffset) / (float) DAYS);
    }

    private void setupDayView(View dayView, int dayIndex, boolean isNotOccupied) {
        DateUnit model = associatedDates.get(dayIndex);
        CheckBox dayCheckBox = getContentCheckBox(dayView);
        IText dayTextView = getContentText(dayView);

        dayTextView.setText(String.valueOf(model.getDay()));
        // The listener looks the date up by index when the tap happens instead of capturing model,
        // so a cell reused by a later build reports its current date.
        dayCheckBox.setCheckWillChangeListener((v, checked) -> {
            return monthModel.getSelectionModel().onSelectionChanged(v, checked, associatedDates.get(dayIndex));
        });
        // Days outside the displayed month and dates in the disabled list can't be toggled.
        dayCheckBox.setEnabled(monthModel.getSelectionModel().isEnabled(model) && model.getMonth() == monthModel.getDate().getMonth());
        // Check state is restored from the selection model on every build, which is how range
        // changes made in SelectionModel reach the screen after it posts build().
        dayCheckBox.performChecked(monthModel.getSelectionModel().contains(model));

        // GONE drops unused rows from layout, while INVISIBLE keeps the space of other-month days
        // so the weekday columns stay aligned.
        if (isNotOccupied) {
            dayView.setVisibility(View.GONE);
        } else if (!showOtherMonths && model.getMonth() != monthModel.getDate().getMonth()) {
            dayView.setVisibility(View.INVISIBLE);
        } else {
            dayView.setVisibility(View.VISIBLE);
        }
    }

    private View getDayView(int day, int week) {
        // Reuse by position works because build asks for cells in row-major order, so any missing
        // child is appended exactly at pos.
        int pos = week * DAYS + day;
        if (getChildCount() > pos) {
            return getChildAt(pos);
        }
        return createDayView(day, week);
    }

    private View createDayView(int day, int week) {
        View result;
        if (dayTemplate == null) {
            // Default cell: inflated from the layout, given its own ViewRegistry and the parent's
            // screen tag, and styled from dayData only when its checkbox view is a TextCheckBox.
            result = LayoutInflater.from(getContext()).inflate(R.layout.day, this, false);
            result.setTag(R.integer.registry, new ViewRegistry());
            result.setTag(R.integer.screen, getTag(R.integer.screen));
            CheckBox checkBox = getContentCheckBox(result);
            if (dayData != null && checkBox instanceof TextCheckBox) {
                dayData.injectData(this, (View) checkBox);
            }
        } else {
            Screen screen = (Screen) getTag(R.integer.screen);
            // Template cell: built by HierarchyBuilder with a fresh ViewRegistry, from which
            // getContentCheckBox and getContentText later fetch the views registered as checkbox
            // and text.
            result = HierarchyBuilder.buildView(getContext(), this, false, dayTemplate, screen, new ViewRegistry());
        }
        // Row weight is 1 / weeksOccupied at creation time and column weight 1 / 7; a reused cell
        // keeps the weights it was created with.
        addView(result, new GridLayout.LayoutParams(
                GridLayout.spec(week, 1f / weeksOccupied),
                GridLayout.spec(day, 1f / DAYS)
        ));
        return result;
    }

    private CheckBox getContentCheckBox(View container) {
        CheckBox result = null;
        if (dayTemplate == null) {
            // Without a template, the one R.id.text view serves as both checkbox and label, cast
            // to CheckBox here and to IText in getContentText.
            result = (CheckBox) container.findViewById(R.id.text);
        } else {
            ViewRegistry reg = (ViewRegistry) container.getTag(R.integer.registry);
            if (reg.get(CHECKBOX_ID) != null) {
                result = (CheckBox) reg.get(CHECKBOX_ID);
            }
        }
        if (result == null) {
            // A template with no checkbox gets a new CheckBoxImpl outside the view tree, which
            // receives the listener and check calls so the cell just shows its text.
            return new CheckBoxImpl();
        }
        return result;
    }

    private IText getContentText(View container) {
        IText result;
        if (dayTemplate == null) {
            result = (IText) container.findViewById(R.id.text);
        } else {
            result = (IText) ((ViewRegistry) container.getTag(R.integer.registry)).get(TEXT_ID);
        }
        // A template must register a text view; if it doesn't, this assertion fails.
        Assertions.assertNonNull(result, "Calendar's day must have text view with id %s!", TEXT_ID);
        return result;
    }

    private void init() {
        setColumnCount(DAYS);
        setRowCount(WEEKS);
        // Clears the time of day from cal once; the later set calls change only the date fields.
        CalendarUtils.normalizeToMidnight(cal);
    }
}
