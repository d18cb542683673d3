/*
 * Vertical layout that inflates a title, a weekday bar and a MonthView, and forwards all month
 * settings, selection access and listeners to that MonthView. Two page settings are kept here. The
 * title text falls back to the month and year of the MonthView's date. The weekday names fall back
 * to names computed from its first day of week. build() builds the inner view first and then
 * refreshes both texts from its state. init() runs in every constructor, so the child fields are
 * set before any other method uses them.
 */
package com.allatra.libui.views.calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.libui.R;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.linearlayout.BorderedLinearLayout;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.text.PercentTextView;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;

public class MonthPageView extends BorderedLinearLayout implements IMonthPageView {

    private MonthView monthView;

    private PercentTextView title;

    private LinearLayout daysBarLayout;

    /**
     * Explicit title; when null, updateTitle derives the title from the month view's date.
     */
    private String titleText;

    /**
     * Explicit weekday names; when null, updateDayTitles asks CalendarUtils for names starting at
     * the month view's first day of week.
     */
    private String[] dayTitles;

    public MonthPageView(Context context) {
        super(context);
        init();
    }

    public MonthPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Mirrors every keyed tag onto the inner MonthView, so code reading tags from either view sees
     * the same values.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        monthView.setTag(key, tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recalculates the children's layout params first, because the sizes below are read from
        // those params.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Requested height is the sum of the title and bar heights from their layout params plus
        // the month view's measured height, keeping the parent's mode; e.g. 40 + 30 + 300 gives
        // 370.
        int heightSpecSize =
            title.getLayoutParams().height
            + daysBarLayout.getLayoutParams().height;
        // The month view is measured exactly at its layout-param width and height before its
        // measured height is added.
        int monthViewWidthMeasureSpec = MeasureSpec
            .makeMeasureSpec(monthView.getLayoutParams().width, MeasureSpec.EXACTLY);
        int monthViewHeightMeasureSpec = MeasureSpec
            .makeMeasureSpec(monthView.getLayoutParams().height, MeasureSpec.EXACTLY);
        monthView.measure(monthViewWidthMeasureSpec, monthViewHeightMeasureSpec);
        heightSpecSize += monthView.getMeasuredHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
    public void setDayView(TextCheckBoxData dayData) {
        monthView.setDayView(dayData);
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
    public void setShowOtherMonths(boolean showOtherMonths) {
        monthView.setShowOtherMonths(showOtherMonths);
    }

    @Override
    public void setDayTemplate(ViewData dayTemplate) {
        monthView.setDayTemplate(dayTemplate);
    }

    @Override
    public void build() {
        // Builds the month view first, so the title and default weekday names read its updated
        // date and first day of week.
        monthView.build();
        updateTitle();
        updateDayTitles();
    }

    @Override
    public void setTitleText(String titleText) {
        // Storing the text and refreshing at once updates the title without another build().
        this.titleText = titleText;
        updateTitle();
    }

    @Override
    public void setDayTitles(String[] dayTitlesText) {
        this.dayTitles = dayTitlesText;
        updateDayTitles();
    }

    @Override
    public void setTitleData(ViewData titleData) {
        // Styles the title view directly, injecting the data into it with this page as root.
        titleData.injectData(this, this.title);
    }

    @Override
    public void setDaysBarData(ViewData dayTitlesData) {
        dayTitlesData.injectData(this, this.daysBarLayout);
    }

    @Override
    public void setDayTitleData(ViewData dayTitleData) {
        // Injects the same style into each child the days bar has now; children added later are
        // not styled by this call.
        for (int i = 0; i < daysBarLayout.getChildCount(); i++) {
            dayTitleData.injectData(this, daysBarLayout.getChildAt(i));
        }
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {
        monthView.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {
        monthView.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        monthView.clearListeners();
    }

    /**
     * Not part of IMonthPageView; passes the model straight to the inner MonthView.
     */
    public void setMonthModel(MonthModel model){
        monthView.setMonthModel(model);
    }

    private void updateTitle() {
        if (titleText != null) {
            title.setText(titleText);
        } else {
            // Fallback title: the month and year of the month view's date, with the first letter
            // upper-cased by StringUtils.capitalize.
            DateUnit date = monthView.getDate();
            String monthAndYearString = CalendarUtils.getMonthAndYearString(getContext(), date.getCalendar());
            title.setText(StringUtils.capitalize(monthAndYearString));
        }
    }

    private void updateDayTitles() {
        int size = daysBarLayout.getChildCount();
        // Sets one text per bar child by index. The array needs at least as many entries as the
        // bar has children, or texts[i] throws ArrayIndexOutOfBoundsException. Each child must
        // implement IText for the cast.
        String[] texts = dayTitles == null ? CalendarUtils.daysOfWeekNames(monthView.getFirstDayOfWeek()) : dayTitles;
        for (int i = 0; i < size; i++) {
            ((IText)(daysBarLayout.getChildAt(i))).setText(texts[i]);
        }
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Attaches the month_page layout to this view; the three lookups below expect its text,
        // dayTitles and monthView ids.
        LayoutInflater.from(getContext()).inflate(R.layout.month_page, this, true);
        title = (PercentTextView) findViewById(R.id.text);
        daysBarLayout = (LinearLayout) findViewById(R.id.dayTitles);
        monthView = (MonthView) findViewById(R.id.monthView);
    }
}
