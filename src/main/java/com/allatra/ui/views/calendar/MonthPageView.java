/*
 * A vertical page with a title, a bar of weekday names and a MonthView grid inflated from a
 * layout. Grid settings, selection and listeners go straight to the inner MonthView, while the
 * page keeps the title text and weekday names itself. build builds the grid first and then
 * refreshes the title and weekday names from it, so both follow the grid's date and first day of
 * week unless explicit texts were set.
 */
package com.allatra.ui.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.ui.R;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.linearlayout.BorderedLinearLayout;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.text.PercentTextView;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

public class MonthPageView extends BorderedLinearLayout implements IMonthPageView {
    private MonthView monthView;
    private PercentTextView title;
    private String titleText;
    private LinearLayout daysBarLayout;
    private String[] dayTitles;

    public MonthPageView(Context context) {
        super(context);
        init();
    }

    public MonthPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        monthView.setTag(key, tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout params read below are taken after helper.reCalculateAllChildren has run.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Height is the sum of title, days bar and the grid's measured height, passed on with the
        // original mode; for example 40 + 30 + 240 gives 310.
        int height = title.getLayoutParams().height + daysBarLayout.getLayoutParams().height;

        // The grid is measured at exactly its layout param size, so it does not take its size from
        // the incoming specs.
        int calendarMeasuredWidthSpec = MeasureSpec.makeMeasureSpec(monthView.getLayoutParams().width, MeasureSpec.EXACTLY);
        int calendarHeightMeasureSpec = MeasureSpec.makeMeasureSpec(monthView.getLayoutParams().height, MeasureSpec.EXACTLY);
        monthView.measure(calendarMeasuredWidthSpec, calendarHeightMeasureSpec);
        height += monthView.getMeasuredHeight();

        int heightMeasureSpecM = MeasureSpec.makeMeasureSpec(height, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecM);
    }

    @Override
    public void setSelectionType(String selectionType) {
        monthView.setSelectionType(selectionType);
    }

    @Override
    public SelectionModel getSelectionModel() {
        return monthView.getSelectionModel();
    }

    @Override
    public void setDayView(TextCheckBoxData dayView) {
        monthView.setDayView(dayView);
    }

    @Override
    public void setDayTemplate(ViewData dayTemplate) {
        monthView.setDayTemplate(dayTemplate);
    }

    @Override
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        monthView.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Override
    public void setDate(DateUnit date) {
        monthView.setDate(date);
    }

    @Override
    public void setShowOtherMonths(boolean canSelectOtherMonths) {
        monthView.setShowOtherMonths(canSelectOtherMonths);
    }

    @Override
    public void build() {
        // The grid is built before the texts so updateTitle and updateDayTitles read its current
        // date and first day of week.
        monthView.build();
        updateTitle();
        updateDayTitles();
    }

    @Override
    public void setTitleText(String title) {
        titleText = title;
        updateTitle();
    }

    @Override
    public void setDayTitles(String[] dayTitles) {
        this.dayTitles = dayTitles;
        updateDayTitles();
    }

    @Override
    public void setTitleData(ViewData titleView) {
        titleView.injectData(this, title);
    }

    @Override
    public void setDaysBarData(ViewData daysBarView) {
        daysBarView.injectData(this, daysBarLayout);
    }

    @Override
    public void setDayTitleData(ViewData dayTitleView) {
        // The same view data is injected into every child of the days bar, one weekday cell at a
        // time.
        for (int i = 0; i < daysBarLayout.getChildCount(); i++) {
            dayTitleView.injectData(this, daysBarLayout.getChildAt(i));
        }
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> selectionListener) {
        monthView.addSelectionListener(selectionListener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> selectionListener) {
        monthView.removeSelectionListener(selectionListener);
    }

    @Override
    public void clearListeners() {
        monthView.clearListeners();
    }

    public void setMonthModel(MonthModel monthModel) {
        monthView.setMonthModel(monthModel);
    }

    private void updateTitle() {
        // An explicit title wins; otherwise the grid's month and year are shown with the first
        // letter upper-cased by StringUtils.capitalize.
        if (titleText != null) {
            title.setText(titleText);
            return;
        }
        DateUnit date = monthView.getDate();
        String monthAndYearString = CalendarUtils.getMonthAndYearString(getContext(), date.getCalendar());
        title.setText(StringUtils.capitalize(monthAndYearString));
    }

    private void updateDayTitles() {
        // Cells are filled by index, so the chosen array needs at least as many entries as the bar
        // has children. Cell i gets entry i, and the default names start at the grid's first day
        // of week.
        String[] days = dayTitles == null ? CalendarUtils.daysOfWeekNames(monthView.getFirstDayOfWeek()) : dayTitles;

        for (int i = 0; i < daysBarLayout.getChildCount(); i++) {
            ((IText) daysBarLayout.getChildAt(i)).setText(days[i]);
        }
    }

    private void init() {
        // Called by every constructor, because nearly every other method uses the title, days bar
        // and grid found here.
        setOrientation(VERTICAL);
        // Inflating with attachToRoot set to true adds the layout's views to this page, so
        // findViewById below can locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.month_page, this, true);

        title = (PercentTextView) findViewById(R.id.text);
        daysBarLayout = (LinearLayout) findViewById(R.id.dayTitles);
        monthView = (MonthView) findViewById(R.id.monthView);
    }

}
