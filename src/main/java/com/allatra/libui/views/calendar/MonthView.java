/*
 * Lays out one month as a 7-by-6 grid of day cells and keeps each cell's checkbox in step with a
 * selection model. build() first works out how many week rows the month needs, then rewinds the
 * calendar field cal to the first date shown. It then walks all 42 cells, recording each cell's
 * date in associatedDates, creating cell views on first use and reusing them afterwards. Checkbox
 * changes go to the SelectionModel held by monthModel, which may post build() back to this view to
 * redraw. onMeasure sizes every cell from the measure spec and shrinks the grid to the rows in
 * use.
 */
package com.allatra.libui.views.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.uibuilder.HierarchyBuilder;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.checkbox.CheckBoxImpl;
import com.allatra.libui.views.checkbox.TextCheckBox;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.view.ViewData;

import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

public class MonthView extends GridLayout implements IMonthView {
    private static final int DAYS = 7;
    private static final int WEEKS = 6;
    private static final String TEXT_ID = "text";
    private static final String CHECKBOX_ID = "checkbox";
    /**
     * Maps cell index (0 to 41, row-major) to the date shown in that cell; filled by build() and
     * read by checkbox listeners when they fire.
     */
    private SparseArray<DateUnit> associatedDates = new SparseArray<>();
    private ViewData dayTemplate;
    /**
     * Shared scratch calendar: calcWeeksOccupied and prepareCalendarForIteration overwrite it, and
     * build() advances it one day per cell, so after build() it holds the day after the last cell.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * The default model wraps a SelectionModel bound to this view, so range picks can post build()
     * back here; setMonthModel replaces it.
     */
    private MonthModel monthModel = new MonthModel(new SelectionModel(this));
    private boolean showOtherMonths = true;
    /**
     * When true, all six rows stay visible and a short month can gain a leading week (see
     * prepareCalendarForIteration).
     */
    private boolean isFixedSize = false;
    private TextCheckBoxData dayData = new TextCheckBoxData();
    /**
     * Number of rows that belong to the current month; rows from this index up are GONE and left
     * out of the measured height.
     */
    private int weeksOccupied = WEEKS;

    public MonthView(@NonNull Context context) {
        super(context);
        init();
    }

    public MonthView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int hSpec) {
        // Cell size is a seventh of the offered width and a sixth of the offered height, even when
        // fewer rows are in use; for example, 700x600 gives 100x100 cells.
        int width = MeasureSpec.getSize(widthMeasureSpec) / DAYS;
        int height = MeasureSpec.getSize(hSpec) / WEEKS;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children whose current size differs get new params and a relayout request.
            if (child.getWidth() != width || child.getHeight() != height) {
                child.getLayoutParams().width = width;
                child.getLayoutParams().height = height;
                child.requestLayout();
            }
        }
        // Height is re-specified as rows in use times cell height, keeping the given mode; with 5
        // rows of 100-pixel cells the grid measures 500 high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height * weeksOccupied, MeasureSpec.getMode(hSpec)));
    }

    @Override
    public void setSelectionType(@SelectionModel.SelectionType String type) {
        monthModel.getSelectionModel().setType(type);
    }

    @Override
    public SelectionModel getSelectionModel() {
        return monthModel.getSelectionModel();
    }

    @Override
    public void setDayView(TextCheckBoxData dayData) {
        this.dayData = dayData;
    }

    @Override
    public void setDayTemplate(ViewData dayTemplate) {
        this.dayTemplate = dayTemplate;
    }

    @Override
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Stored on cal, which is the calendar handed to CalendarUtils.findDayOffset when the grid
        // is built.
        cal.setFirstDayOfWeek(firstDayOfWeek);
    }

    public int getFirstDayOfWeek() {
        return cal.getFirstDayOfWeek();
    }

    @Override
    public void setDate(DateUnit date) {
        monthModel.setDate(date);
        // cal is also moved here, but build() recomputes it from the model's date.
        cal.set(date.getYear(), date.getMonth(), date.getDay());
    }

    public DateUnit getDate() {
        return monthModel.getDate();
    }

    @Override
    public void setShowOtherMonths(boolean showOtherMonths) {
        this.showOtherMonths = showOtherMonths;
    }

    @Override
    public void build() {
        // Order matters: calcWeeksOccupied uses cal as scratch, then prepareCalendarForIteration
        // resets it to the first date shown.
        calcWeeksOccupied();
        prepareCalendarForIteration();
        associatedDates.clear();
        // Cell index, 0 to 41 in row-major order, used as the key into associatedDates.
        int dayOfMonth = 0;
        for (int week = 0; week < WEEKS; week++) {
            // Rows past the month's last week still get dates and listeners but are hidden.
            boolean hide = week >= weeksOccupied;
            for (int day = 0; day < DAYS; day++) {
                DateUnit date = new DateUnit(cal);
                associatedDates.put(dayOfMonth, date);
                View dayView = getDayView(day, week);
                setupDayView(dayView, dayOfMonth, hide);
                dayOfMonth++;
                // Advancing one day per cell lets the grid run across month ends into neighbouring
                // months.
                cal.add(Calendar.DATE, 1);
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

    public void setMonthModel(MonthModel monthModel) {
        this.monthModel = monthModel;
    }

    /**
     * Points cal at the date of the top-left cell: the first of the model's month, moved back by
     * the offset from findDayOffset.
     */
    private void prepareCalendarForIteration() {
        cal.set(monthModel.getDate().getYear(), monthModel.getDate().getMonth(), monthModel.getDate().getDay());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOffset = CalendarUtils.findDayOffset(cal);
        // With a fixed six-row grid, a month that fits in fewer rows gets a whole extra week in
        // front when its offset is no larger than the spare cells in its last row; for example,
        // offset 0 and 28 days give monthDays 28, 4 weeks and freeDays 7, so the offset becomes 7.
        if (isFixedSize) {
            int monthDays = dayOffset + CalendarUtils.getDaysInMonth(monthModel.getDate().getMonth(), monthModel.getDate().getYear());
            int weeksInMonth = (int) Math.ceil(monthDays / 7f);
            int freeDays = 7 - monthDays % 7;
            if (weeksInMonth < 6 && dayOffset <= freeDays) {
                dayOffset += 7;
            }
        }
        cal.add(Calendar.DATE, dayOffset * -1);
    }

    /**
     * Rows needed = ceil((offset + days in month) / 7); offset 5 and 31 days give 36 cells, so 6
     * rows, while offset 0 and 28 days give exactly 4.
     */
    private void calcWeeksOccupied() {
        if (!isFixedSize) {
            cal.set(monthModel.getDate().getYear(), monthModel.getDate().getMonth(), 1);
            int dayOffset = CalendarUtils.findDayOffset(cal);
            int monthDays = dayOffset + CalendarUtils.getDaysInMonth(monthModel.getDate().getMonth(), monthModel.getDate().getYear());
            weeksOccupied = (int) Math.ceil(monthDays / 7f);
        } else {
            weeksOccupied = WEEKS;
        }
    }

    /**
     * Fills one cell: day number text, checkbox listener, enabled and checked state, then
     * visibility.
     */
    private void setupDayView(View dayView, int dayOfMonth, boolean hide) {
        final DateUnit date = associatedDates.get(dayOfMonth);
        final CheckBox cb = getContentCheckBox(dayView);
        getContentText(dayView).setText(String.valueOf(date.getDay()));
        // When it fires, the listener passes the date stored for this cell index, and returns
        // whatever the selection model returns.
        cb.setCheckWillChangeListener((v, isChecked) -> monthModel.getSelectionModel().onSelectionChanged(v, isChecked, associatedDates.get(dayOfMonth)));
        // Only dates inside the model's month that are not in the disabled list can be toggled;
        // other-month cells stay inert.
        cb.setEnabled(monthModel.getSelectionModel().isEnabled(date) && date.getMonth() == monthModel.getDate().getMonth());
        // Checked state is redrawn from the selection on every build, which is how a posted
        // rebuild shows a whole range.
        cb.performChecked(monthModel.getSelectionModel().contains(date));
        if (hide) {
            dayView.setVisibility(GONE);
        } else if (!showOtherMonths && date.getMonth() != monthModel.getDate().getMonth()) {
            dayView.setVisibility(INVISIBLE);
        } else {
            dayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Cells are reused by row-major index; a new view is created and added only when the grid has
     * too few children.
     */
    private View getDayView(int day, int week) {
        int index = week * DAYS + day;
        if (getChildCount() > index) {
            return getChildAt(index);
        }
        View dayView = createDayView(day, week);
        return dayView;
    }

    private View createDayView(int day, int week) {
        View dayView;
        if (dayTemplate == null) {
            // The default cell is inflated without being attached, given a fresh ViewRegistry, and
            // gets the grid's screen tag copied onto it.
            dayView = LayoutInflater.from(getContext()).inflate(R.layout.day, this, false);
            dayView.setTag(R.integer.registry, new ViewRegistry());
            dayView.setTag(R.integer.screen, getTag(R.integer.screen));
            CheckBox checkBox = getContentCheckBox(dayView);
            // dayData styling is injected only when the cell's checkbox is a TextCheckBox.
            if (dayData != null && checkBox instanceof TextCheckBox) {
                dayData.injectData(this, (View) checkBox);
            }
        } else {
            Screen screen = (Screen) getTag(R.integer.screen);
            // Template cells are built by HierarchyBuilder with the screen and a fresh registry;
            // getContentCheckBox and getContentText later read the registry from the
            // R.integer.registry tag and look up the ids checkbox and text.
            dayView = HierarchyBuilder.buildView(getContext(), this, false, dayTemplate, screen, new ViewRegistry());
        }

        // Row and column weights are 1/weeksOccupied and 1/7, as they stand at the moment this
        // cell is created.
        GridLayout.LayoutParams gll = new GridLayout.LayoutParams(
                spec(week, 1f / weeksOccupied),
                spec(day, 1f / DAYS));
        addView(dayView, gll);
        return dayView;
    }

    /**
     * Never returns null: when no checkbox is found, a detached CheckBoxImpl is returned so
     * setupDayView can set the listener and state without a check.
     */
    private CheckBox getContentCheckBox(View dayView) {
        CheckBox checkBox;

        if (dayTemplate == null) {
            checkBox = (CheckBox) dayView.findViewById(R.id.text);
        } else {
            ViewRegistry registry = (ViewRegistry) dayView.getTag(R.integer.registry);
            if (registry.get(CHECKBOX_ID) != null) {
                checkBox = (CheckBox) registry.get(CHECKBOX_ID);
            } else {
                checkBox = null;
            }
        }

        if (checkBox == null) {
            checkBox = new CheckBoxImpl();
        }

        return checkBox;
    }

    private IText getContentText(View dayView) {
        IText view;
        if (dayTemplate == null) {
            view = (IText) dayView.findViewById(R.id.text);
        } else {
            view = (IText) ((ViewRegistry) dayView.getTag(R.integer.registry)).get(TEXT_ID);
        }
        // A cell without a text view fails this assertion, since every cell must show its day
        // number.
        Assertions.assertNonNull(view, "Calendar's day must have text view with id %s!", TEXT_ID);
        return view;
    }

    /**
     * The grid is fixed at 7 columns and 6 rows, and cal is normalized to midnight by
     * CalendarUtils.normalizeToMidnight.
     */
    private void init() {
        setColumnCount(DAYS);
        setRowCount(WEEKS);
        CalendarUtils.normalizeToMidnight(cal);
    }
}
