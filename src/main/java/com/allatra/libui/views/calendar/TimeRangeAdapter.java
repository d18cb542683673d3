/*
 * Feeds a RecyclerView one MonthPageView per month between two dates, and all pages share a single
 * SelectionModel so a selection can span pages. Styling given through the IMonthPageView setters
 * is stored here and copied onto each page when it is created. Binding gives the page its month,
 * builds it, and sizes it as a percent of the parent size last reported through onSizeChanged. The
 * adapter passes itself to the SelectionModel as its view, so a posted build() from a range change
 * becomes notifyDataSetChanged and rebinds every page. When scrolling stops, onScrollStateChanged
 * snaps the visible group of months into place.
 */
package com.allatra.libui.views.calendar;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.LogUtils;
import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.checkbox.TextCheckBoxData;
import com.allatra.libui.views.percent.PercentHelper;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.percent.PercentParentListener;
import com.allatra.libui.views.recycler.RotatingAdapter;
import com.allatra.libui.views.recycler.ScrollStateListener;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import timber.log.Timber;

public class TimeRangeAdapter extends RecyclerView.Adapter<TimeRangeAdapter.MonthViewHolder>
        implements PercentParentListener, ScrollStateListener, IMonthPageView, RotatingAdapter {
    /**
     * Pixel tolerance within which the scroll position counts as already aligned.
     */
    public static final int THRESHOLD = 5;
    /**
     * One month date per page, in order; filled by setInterval.
     */
    private List<DateUnit> data;
    private SelectionModel selectionModel;
    /**
     * Parent size last given to onSizeChanged; percentHelper uses it at bind time.
     */
    private int parentW;
    private int parentH;
    private PercentHelper percentHelper = new PercentHelper();
    private TextCheckBoxData dayData;
    private ViewData dayTemplate;
    private ViewData titleData;
    private ViewData daysBarData;
    private ViewData dayTitleData;
    private boolean showOtherMonths = false;
    /**
     * Picks which way pages are laid out for each orientation (see normalizeLayoutParams).
     */
    private boolean isParallel = true;
    /**
     * Months visible at once; it divides each page's percent size and sets how many pages the snap
     * logic centers.
     */
    private int numMonthsShown = 2;
    /**
     * Zero means not set, and pages are then created without a first day of week.
     */
    private int firstDayOfWeek = 0;
    private String[] dayTitles;

    public TimeRangeAdapter() {
        data = new ArrayList<>();
        // Passing this makes the adapter the view that selection changes rebuild.
        selectionModel = new SelectionModel(this);
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long currentTime = System.nanoTime();
        MonthPageView monthPageView = (MonthPageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.month, parent, false);
        monthPageView.setTag(R.integer.screen, parent.getTag(R.integer.screen));
        // Each page gets its own MonthModel over the shared selection model.
        monthPageView.setMonthModel(new MonthModel(selectionModel));
        if (dayData != null) {
            monthPageView.setDayView(dayData);
        }
        if (dayTemplate != null) {
            monthPageView.setDayTemplate(dayTemplate);
        }
        if (dayTitleData != null) {
            monthPageView.setDayTitleData(dayTitleData);
        }
        if (daysBarData != null) {
            monthPageView.setDaysBarData(daysBarData);
        }
        if (titleData != null) {
            monthPageView.setTitleData(titleData);
        }
        if (dayTitles != null) {
            monthPageView.setDayTitles(dayTitles);
        }
        if (firstDayOfWeek != 0) {
            monthPageView.setFirstDayOfWeek(firstDayOfWeek);
        }
        monthPageView.setShowOtherMonths(showOtherMonths);
        Timber.d("onCreateViewHolder in %sMS", LogUtils.nanosToReadable(System.nanoTime() - currentTime));
        return new MonthViewHolder(monthPageView);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        final long currentTime = System.nanoTime();
        // The page's date is set before build(), which reads it.
        holder.month.setDate(data.get(position));
        holder.month.build();

        LibCommonsCore.getPerformanceCore().onStat(5, System.nanoTime() - currentTime);
        // Percent params are reset for the current orientation on every bind, then resolved
        // against the parent size.
        normalizeLayoutParams(holder.month);
        percentHelper.calculateChildParams(parentW, parentH, holder.month);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        parentW = w;
        parentH = h;
    }

    @Override
    public void onScrollStateChanged(RecyclerView mRv, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Expects a LinearLayoutManager; every length below is taken along its
                // orientation.
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRv.getLayoutManager();
                final boolean isHorizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
                int i = layoutManager.findFirstVisibleItemPosition();
                View relativeView = layoutManager.findViewByPosition(i);

                // How far the first visible page sits past the start edge, as the negated position
                // from UIUtils.getPixelPositionInParent; invOffset is that position itself.
                final int RELATIVE_V = (int) ((isHorizontal ? UIUtils.getPixelPositionInParent(relativeView).x : UIUtils.getPixelPositionInParent(relativeView).y) * -1);
                final int RELATIVE_V_LENGTH = isHorizontal ? relativeView.getWidth() : relativeView.getHeight();

                int invOffset = RELATIVE_V * -1;
                // the first visible month is mostly scrolled out, so align to the next one
                if (RELATIVE_V > RELATIVE_V_LENGTH / 2) {
                    i++;
                    relativeView = layoutManager.findViewByPosition(i);
                    invOffset = isHorizontal ? (int) UIUtils.getPixelPositionInParent(relativeView).x : (int) UIUtils.getPixelPositionInParent(relativeView).y;
                }

                // contentLength adds up to numMonthsShown page lengths from i, stopping at the
                // first page not laid out; contentPadding is half the leftover space, which is the
                // margin that centers the group.
                int contentLength = 0;
                for (int j = 0; j < numMonthsShown; j++) {
                    View view = layoutManager.findViewByPosition(i + j);
                    if (view == null) {
                        break;
                    }
                    contentLength += isHorizontal ? view.getWidth() : view.getHeight();
                }
                int contentPadding = (((isHorizontal ? mRv.getWidth() : mRv.getHeight()) - contentLength) / 2);

                // The last group counts as aligned when its offset is within THRESHOLD of twice
                // the padding.
                if (numMonthsShown + i == getItemCount() && Math.abs(invOffset - contentPadding * 2) <= THRESHOLD) {
                    return;
                }

                // Any other group counts as aligned when its offset is within THRESHOLD of the
                // padding.
                if (Math.abs(invOffset - contentPadding) <= THRESHOLD) {
                    return;
                }

                // final position counting
                if (i == 0) {
                    // First group: scroll by invOffset, putting the first page flush with the
                    // start edge.
                    int xOffset = isHorizontal ? invOffset : 0;
                    int yOffset = isHorizontal ? 0 : invOffset;
                    mRv.smoothScrollBy(xOffset, yOffset);
                } else if (i + numMonthsShown >= getItemCount()) {
                    // Last group: scroll by invOffset plus the padding.
                    int xOffset = isHorizontal ? invOffset + contentPadding : 0;
                    int yOffset = isHorizontal ? 0 : invOffset + contentPadding;
                    mRv.smoothScrollBy(xOffset, yOffset);
                } else {
                    // Otherwise scroll by invOffset minus the padding to center the group; for
                    // example, a 1000-pixel list with two 450-pixel pages has padding 50, so a
                    // first page at -100 gives a scroll of -150 and leaves that page at 50.
                    int xOffset = isHorizontal ? invOffset - contentPadding : 0;
                    int yOffset = isHorizontal ? 0 : invOffset - contentPadding;
                    mRv.smoothScrollBy(xOffset, yOffset);
                }
                break;
        }
    }

    @Override
    public void setTitleText(String text) {
        //do nothing
    }

    @Override
    public void setDayTitles(String[] dayTitles) {
        this.dayTitles = dayTitles;
    }

    @Override
    public void setTitleData(ViewData viewData) {
        titleData = viewData;
    }

    @Override
    public void setDaysBarData(ViewData viewData) {
        daysBarData = viewData;
    }

    @Override
    public void setDayTitleData(ViewData viewData) {
        dayTitleData = viewData;
    }

    @Override
    public void setSelectionType(@SelectionModel.SelectionType String type) {
        selectionModel.setType(type);
    }

    @Override
    public SelectionModel getSelectionModel() {
        return selectionModel;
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
        this.firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    public void setShowOtherMonths(boolean showOtherMonths) {
        this.showOtherMonths = showOtherMonths;
    }

    @Override
    public void setDate(DateUnit date) {
        //do nothing
    }

    @Override
    public void build() {
        notifyDataSetChanged();
    }

    @Override
    public void normalizeLayoutParams(View view) {
        // The page's layout params must be PercentParams. With isParallel, portrait stacks months
        // top to bottom and landscape sets them side by side, while isParallel false swaps the
        // two; with two months, each page gets 100% in one direction and 50% in the other.
        final PercentParams percentParams = (PercentParams) view.getLayoutParams();
        if (UIUtils.isPortrait(view.getContext())) {
            if (isParallel) {
                percentParams.percent().percent_width = new DimensionUnit(100.f);
                percentParams.percent().percent_height = new DimensionUnit(100.f / numMonthsShown);
            } else {
                percentParams.percent().percent_width = new DimensionUnit(100.f / numMonthsShown);
                percentParams.percent().percent_height = new DimensionUnit(100.f);
            }
        } else {
            if (isParallel) {
                percentParams.percent().percent_width = new DimensionUnit(100.f / numMonthsShown);
                percentParams.percent().percent_height = new DimensionUnit(100.f);
            } else {
                percentParams.percent().percent_width = new DimensionUnit(100.f);
                percentParams.percent().percent_height = new DimensionUnit(100.f / numMonthsShown);
            }
        }
    }

    @Override
    public void addSelectionListener(Action1<List<DateUnit>> listener) {
        selectionModel.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(Action1<List<DateUnit>> listener) {
        selectionModel.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        selectionModel.clearListeners();
    }

    public void setInterval(DateUnit start, DateUnit end) {
        // Replaces the months without notifying the RecyclerView; call build() to rebind.
        data.clear();
        data.addAll(CalendarUtils.generateMonthsRange(start, end));
    }

    public int getPositionOf(DateUnit dateUnit) {
        // Returns -1 when no entry equals the given date.
        return data.indexOf(dateUnit);
    }

    public void setAutorotateOrientation(boolean isParallel) {
        this.isParallel = isParallel;
    }

    public void setNumMonthsShown(int numMonthsShown) {
        // Read when pages are bound and when snapping, so existing pages are resized only when
        // they are rebound.
        this.numMonthsShown = numMonthsShown;
    }

    class MonthViewHolder extends RecyclerView.ViewHolder {
        final MonthPageView month;

        public MonthViewHolder(MonthPageView view) {
            super(view);
            month = view;
        }
    }

}
