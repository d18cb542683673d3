/*
 * Feeds a RecyclerView with one MonthPageView per month in data, all sharing one SelectionModel so
 * that a selection or range can span pages. The configuration setters only store values, and
 * onCreateViewHolder copies them into each new page, so they need to be set before pages are
 * created. onBindViewHolder sets a page's month, builds it and sizes it as a percentage of the
 * parent size reported through onSizeChanged. When scrolling stops, onScrollStateChanged snaps the
 * list so the visible months are centred, or aligned at the ends. Build requests from the
 * selection model end here and rebind every page.
 */
package com.allatra.ui.views.calendar;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.CalendarUtils;
import com.allatra.commons.utils.LogUtils;
import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.checkbox.TextCheckBoxData;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParentListener;
import com.allatra.ui.views.recycler.RotatingAdapter;
import com.allatra.ui.views.recycler.ScrollStateListener;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import timber.log.Timber;

public class TimeRangeAdapter extends RecyclerView.Adapter<TimeRangeAdapter.MonthViewHolder>
        implements PercentParentListener, ScrollStateListener, IMonthPageView, RotatingAdapter {
    /**
     * Pixel tolerance: no snap is made when the computed correction is at most this many pixels.
     */
    public static final int THRESHOLD = 5;

    private PercentHelper percentHelper = new PercentHelper();
    /**
     * Parent size last reported through onSizeChanged, used on each bind to turn percent params
     * into pixel sizes.
     */
    private int parentW;
    private int parentH;

    private List<DateUnit> data = new ArrayList<>();

    /**
     * Created with the adapter as its view, so range changes call build() here and refresh every
     * page.
     */
    private SelectionModel selectionModel = new SelectionModel(this);

    private String[] dayTitles;
    private ViewData titleData;
    private ViewData daysBarData;
    private ViewData dayTitleData;

    // custom view fields
    private ViewData dayTemplate;
    private TextCheckBoxData dayData;
    private boolean showOtherMonths = false;

    // orientation
    private boolean isParallel = true;
    /**
     * Months visible at once; it divides the percent size in normalizeLayoutParams and limits the
     * items summed while snapping.
     */
    private int numMonthsShown = 2;
    /**
     * 0 means unset: Calendar weekday constants start at 1, so only a real weekday is passed on to
     * pages.
     */
    private int firstDayOfWeek = 0;

    public TimeRangeAdapter() {
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        long time = System.nanoTime();
        // Assumes the month layout's root is a MonthPageView; its screen tag is copied from the
        // RecyclerView.
        MonthPageView monthView = (MonthPageView) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.month, parent, false);
        monthView.setTag(R.integer.screen, parent.getTag(R.integer.screen));
        // Each page gets its own MonthModel wrapping the shared selectionModel.
        monthView.setMonthModel(new MonthModel(selectionModel));
        if (dayData != null) {
            monthView.setDayView(dayData);
        }
        if (dayTemplate != null) {
            monthView.setDayTemplate(dayTemplate);
        }
        if (dayTitleData != null) {
            monthView.setDayTitleData(dayTitleData);
        }
        if (daysBarData != null) {
            monthView.setDaysBarData(daysBarData);
        }
        if (titleData != null) {
            monthView.setTitleData(titleData);
        }
        if (dayTitles != null) {
            monthView.setDayTitles(dayTitles);
        }
        if (firstDayOfWeek != 0) {
            monthView.setFirstDayOfWeek(firstDayOfWeek);
        }
        monthView.setShowOtherMonths(showOtherMonths);

        Timber.d("onCreateViewHolder in %sMS", LogUtils.nanosToReadable(System.nanoTime() - time));
        return new MonthViewHolder(monthView);
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, int position) {
        long time = System.nanoTime();

        // Pages are reused across positions, so each bind sets the month and rebuilds all its
        // cells.
        holder.month.setDate(data.get(position));
        holder.month.build();

        CommonsCoreKt.getPerformanceCore().onStat(5, System.nanoTime() - time);

        // Percent params are reset before PercentHelper converts them with the stored parent size.
        normalizeLayoutParams(holder.month);
        percentHelper.calculateChildParams(parentW, parentH, holder.month);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.parentW = width;
        this.parentH = height;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;

            case RecyclerView.SCROLL_STATE_IDLE:
                // Snapping happens only on idle, and the cast requires a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                boolean isHorizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                View firstChild = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
                PointF descendantPoint = UIUtils.getPixelPositionInParent(firstChild);
                // Offset of the anchor item from the parent's start along the scroll axis; it is
                // negative when the item is partly scrolled out.
                float descendantOffsetY = isHorizontal ? descendantPoint.x : descendantPoint.y;
                int direction = -1;
                // how far the first child is scrolled out of the parent
                int scrolledOut = (int) (direction * descendantOffsetY);
                int descendantHeight = isHorizontal ? firstChild.getWidth() : firstChild.getHeight();
                int distanceToScroll = scrolledOut * direction;
                // If more than half of the anchor is scrolled out, the next item becomes the
                // anchor and its offset becomes the distance: a 400-pixel item at x = -250 gives
                // way to the next one.
                if (scrolledOut > (descendantHeight / 2)) {
                    firstCompletelyVisibleItemPosition++;
                    descendantPoint = UIUtils.getPixelPositionInParent(layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition));
                    distanceToScroll = (int) (isHorizontal ? descendantPoint.x : descendantPoint.y);
                }
                // need to scroll to half of parent
                int totalChildsSize = 0;
                // Counts up to numMonthsShown attached items from the target; findViewByPosition
                // returns null for any that aren't.
                for (int i = 0; i < numMonthsShown; i++) {
                    View temp = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition + i);
                    if (temp == null) {
                        break;
                    }
                    totalChildsSize += isHorizontal ? temp.getWidth() : temp.getHeight();
                }
                // freeSpace is what the shown months leave: a 1000-pixel list holding two
                // 400-pixel months has 200, which means 100 on each side when centred.
                int freeSpace = (isHorizontal ? recyclerView.getWidth() : recyclerView.getHeight()) - totalChildsSize;
                int halfFreeSpace = freeSpace / 2;
                // The last group is already flush, with all free space before it within THRESHOLD,
                // so nothing moves.
                if ((firstCompletelyVisibleItemPosition + numMonthsShown) == getItemCount()
                        && Math.abs(distanceToScroll - halfFreeSpace * 2) <= THRESHOLD) {
                    // last element in non-inifinit scroll and need no corrections
                } else {
                    // Distance that leaves halfFreeSpace before the anchor: an anchor at x = 150
                    // with halfFreeSpace 100 gives 50, and smoothScrollBy(50, 0) moves it to x =
                    // 100.
                    int centeredDistance = distanceToScroll - halfFreeSpace;
                    if (Math.abs(centeredDistance) > THRESHOLD) {
                        // need to scroll
                        int offsetX = 0;
                        int offsetY = 0;
                        // At position 0 the anchor is scrolled to the very start instead of being
                        // centred.
                        if (firstCompletelyVisibleItemPosition == 0) {
                            // first element in non-inifinit scroll
                            if (isHorizontal) {
                                offsetX = distanceToScroll;
                            } else {
                                offsetY = distanceToScroll;
                            }
                        } else if ((firstCompletelyVisibleItemPosition + numMonthsShown) >= getItemCount()) {
                            // last element in non-inifinit scroll
                            if (isHorizontal) {
                                // For the last group, scrolls by the distance plus halfFreeSpace.
                                offsetX = distanceToScroll + halfFreeSpace;
                            } else {
                                offsetY = distanceToScroll + halfFreeSpace;
                            }
                        } else {
                            // center element
                            if (isHorizontal) {
                                offsetX = centeredDistance;
                            } else {
                                offsetY = centeredDistance;
                            }
                        }
                        // Only one offset is non-zero, chosen by the layout manager's orientation.
                        recyclerView.smoothScrollBy(offsetX, offsetY);
                    }
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    //-----------------------------------------------------------
    // ViewHolder
    //-----------------------------------------------------------

    class MonthViewHolder extends RecyclerView.ViewHolder {
        final MonthPageView month;

        public MonthViewHolder(MonthPageView itemView) {
            super(itemView);
            this.month = itemView;
        }
    }

    //-----------------------------------------------------------
    // IMonthPageView
    //-----------------------------------------------------------

    @Override
    public void setDate(DateUnit date) {
        // do nothing
    }

    @Override
    public void setDayTitles(String[] dayTitles) {
        this.dayTitles = dayTitles;
    }

    @Override
    public void setTitleText(String text) {
        // can not be used in adapter
    }

    @Override
    public void setTitleData(ViewData data) {
        this.titleData = data;
    }

    @Override
    public void setDaysBarData(ViewData data) {
        this.daysBarData = data;
    }

    @Override
    public void setDayTitleData(ViewData data) {
        this.dayTitleData = data;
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
    public void setDayView(TextCheckBoxData data) {
        this.dayData = data;
    }

    @Override
    public void setDayTemplate(ViewData data) {
        this.dayTemplate = data;
    }

    @Override
    public void setFirstDayOfWeek(int day) {
        this.firstDayOfWeek = day;
    }

    @Override
    public void setShowOtherMonths(boolean flag) {
        this.showOtherMonths = flag;
    }

    @Override
    public void build() {
        // Reached from selectionModel after range changes and from callers after setInterval;
        // rebinds every page.
        notifyDataSetChanged();
    }

    @Override
    public void normalizeLayoutParams(View view) {
        // Sizes each page as a share of the parent: with numMonthsShown 2, a portrait parallel
        // layout gives a page 100% width and 50% height, so months stack vertically; landscape
        // swaps the axes, and isParallel false swaps them again. The params must be PercentParams.
        PercentParams params = (PercentParams) view.getLayoutParams();
        if (UIUtils.isPortrait(view.getContext())) {
            if (isParallel) {
                params.percent().percent_width = new DimensionUnit(100f);
                params.percent().percent_height = new DimensionUnit(100f / numMonthsShown);
            } else {
                params.percent().percent_width = new DimensionUnit(100f / numMonthsShown);
                params.percent().percent_height = new DimensionUnit(100f);
            }
        } else {
            if (isParallel) {
                params.percent().percent_width = new DimensionUnit(100f / numMonthsShown);
                params.percent().percent_height = new DimensionUnit(100f);
            } else {
                params.percent().percent_width = new DimensionUnit(100f);
                params.percent().percent_height = new DimensionUnit(100f / numMonthsShown);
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

    //-----------------------------------------------------------
    // expose
    //-----------------------------------------------------------

    public void setInterval(DateUnit from, DateUnit to) {
        // Replaces the month list without notifying the adapter; build() has to follow for the
        // list to show it.
        data.clear();
        data.addAll(CalendarUtils.generateMonthsRange(from, to));
    }

    public int getPositionOf(DateUnit date) {
        // Matches by DateUnit equality against the generated month entries and returns -1 when
        // none is equal.
        return data.indexOf(date);
    }

    public void setAutorotateOrientation(boolean isParallel) {
        // Read only by normalizeLayoutParams, so pages already bound keep their size until they
        // are bound again.
        this.isParallel = isParallel;
    }

    public void setNumMonthsShown(int monthShown) {
        // Applies to pages bound afterwards and to the next snap; pages already on screen keep
        // their old share.
        this.numMonthsShown = monthShown;
    }
}
