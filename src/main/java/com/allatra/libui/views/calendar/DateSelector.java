/*
 * Contract for views that report date selections: listeners receive the list of selected DateUnit
 * values and can be removed one at a time or all cleared.
 */
package com.allatra.libui.views.calendar;

import com.allatra.commons.primitives.dateunit.DateUnit;

import java.util.List;

import rx.functions.Action1;

public interface DateSelector {

    void addSelectionListener(Action1<List<DateUnit>> listener);

    void removeSelectionListener(Action1<List<DateUnit>> listener);

    void clearListeners();
}
