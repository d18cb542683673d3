/*
 * Contract for anything that reports chosen dates to listeners, each call receiving the list of
 * selected DateUnit values.
 */
package com.allatra.ui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;

import java.util.List;

import rx.functions.Action1;

public interface DateSelector {
    void addSelectionListener(Action1<List<DateUnit>> selectionListener);

    void removeSelectionListener(Action1<List<DateUnit>> selectionListener);

    void clearListeners();
}
