/*
 * Collects timing samples per category and logs them in batches as a count and a mean. Each onStat
 * call appends a sample to that category's list and hands a callback to that category's
 * LastBounce. When the bouncer runs the callback, everything gathered so far is logged and the
 * list is cleared. The constructor creates lists and bouncers only for the types in
 * StatisticsType.all.
 */
package com.allatra.commons.statistics;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.LastBounce;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PerformanceStatistics {

    /**
     * IntDef lets lint restrict annotated ints to these constants; SOURCE retention means nothing
     * is checked at runtime.
     */
    @IntDef(flag = false, value = {
            StatisticsType.StatisticsTypeUnknown,
            StatisticsType.StatisticsTypeDataMerge,
            StatisticsType.StatisticsTypeBatchLoad,
            StatisticsType.StatisticsTypeBatchDraw,
            StatisticsType.StatisticsTypeRecyclerBind,
            StatisticsType.StatisticsTypeCalendarBind,
            StatisticsType.StatisticsTypeBatchPreload,
            StatisticsType.StatisticsTypeBatchResize,
            StatisticsType.StatisticsTypeTextCompile,
            StatisticsType.StatisticsTypeExpressionEvaluation,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatisticsType {
        int StatisticsTypeUnknown = 0;
        int StatisticsTypeDataMerge = 1;
        int StatisticsTypeBatchLoad = 2;
        int StatisticsTypeBatchDraw = 3;
        int StatisticsTypeRecyclerBind = 4;
        int StatisticsTypeCalendarBind = 5;
        int StatisticsTypeBatchPreload = 6;
        int StatisticsTypeBatchResize = 7;
        int StatisticsTypeTextCompile = 8;
        int StatisticsTypeExpressionEvaluation = 9;
        // Unknown is left out, so it gets no list or bouncer. onStat must only be given values
        // from this array, otherwise stats.get returns null.
        int[] all = new int[]{
                StatisticsTypeDataMerge, StatisticsTypeBatchLoad, StatisticsTypeBatchDraw,
                StatisticsTypeRecyclerBind, StatisticsTypeCalendarBind, StatisticsTypeBatchPreload,
                StatisticsTypeBatchResize, StatisticsTypeTextCompile, StatisticsTypeExpressionEvaluation
        };
    }

    /**
     * Samples per category, keyed by the type constant.
     */
    private final SparseArray<List<Long>> stats;
    /**
     * One bouncer per category, so bursts in different categories are batched independently.
     */
    private final SparseArray<Bounce> bouncers;

    public PerformanceStatistics() {
        stats = new SparseArray<>();
        bouncers = new SparseArray<>();
        for (@StatisticsType int type : StatisticsType.all) {
            stats.put(type, new ArrayList<>());
            bouncers.put(type, new LastBounce());
        }
    }

    /**
     * logStats passes the mean to nanosToReadable, so samples are treated as nanoseconds despite
     * the parameter name.
     */
    public void onStat(@StatisticsType int type, long mills) {
        stats.get(type).add(mills);
        // The callback reads the list when it runs, so it logs every sample added up to that
        // point, not only this one.
        bouncers.get(type).call(() -> {
            logStats(type);
            // Clearing after logging makes the next batch start empty.
            stats.get(type).clear();
        });
    }

    private void logStats(@StatisticsType int type) {
        List<Long> currentStats = stats.get(type);
        long size = currentStats.size();
        // Guards the division below against an empty list.
        if (size == 0) return;
        long sum = 0;
        for (Long c : currentStats) {
            sum += c;
        }

        // Integer division truncates the mean: samples 3 and 4 give sum 7, size 2 and a mean of 3.
        String time = LogUtils.nanosToReadable(sum / size);
        switch (type) {
            case StatisticsType.StatisticsTypeDataMerge:
                Timber.d("Data merge %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeBatchLoad:
                Timber.d("Batch loading %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeBatchDraw:
                Timber.d("Batch draw %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeRecyclerBind:
                Timber.d("List bind %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeCalendarBind:
                Timber.d("Calendar bind %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeBatchPreload:
                Timber.d("Batch preload %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeBatchResize:
                Timber.d("Batch resize %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeTextCompile:
                Timber.d("Text compile %s times, %sMS", size, time);
                break;
            case StatisticsType.StatisticsTypeExpressionEvaluation:
                Timber.d("Expression evaluated %s times, %sMS", size, time);
                break;
            default:
                // Reached for any type that has a list but no matching case.
                Assertions.fail("Unknown statistics category %s!", type);
                break;
        }
    }
}
