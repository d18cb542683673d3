/*
 * Shows a date picker dialog seeded with the configured date and sends the picked date to each
 * nested reaction. The listener fires when the dialog appears, not when a date is chosen, so the
 * JS result callback marks the opening. The picker view carries the screen registry as a tag,
 * which reactions later read to find their target views by id.
 */
package com.allatra.libui.commands;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

import timber.log.Timber;

public class DatePickerCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("date")
    public DateUnit date;

    @SerializedName("reactions")
    public List<Reaction> reactions = new ArrayList<>();

    @Override
    public void perform(Screen screen, Action0 listener) {
        // The root view is used only to supply a Context for the dialog.
        View view = screen.getRegistry().get("root");
        // A missing date is replaced with a new DateUnit, and that value is stored in the field,
        // so the next run starts from it.
        if (date == null) date = new DateUnit();
        DatePickerDialog dialog = new DatePickerDialog(view.getContext(), this::onDateSet,
                date.getYear(), date.getMonth(), date.getDay());
        // The same DatePicker instance is passed to onDateSet, so this tag is what registry-based
        // reactions such as DateToReaction read.
        dialog.getDatePicker().setTag(R.integer.registry, screen.getRegistry());
        dialog.setOnShowListener(shownDialog -> listener.call());
        dialog.show();
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

    /**
     * DatePickerDialog gives a zero-based month, the same base as Calendar.MONTH, so it is set
     * unchanged. All other calendar fields keep the values of a new DateUnit.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        Timber.d("onDateSet %s.%s.%s", day, month, year);
        DateUnit dateUnit = new DateUnit();
        dateUnit.getCalendar().set(Calendar.DAY_OF_MONTH, day);
        dateUnit.getCalendar().set(Calendar.MONTH, month);
        dateUnit.getCalendar().set(Calendar.YEAR, year);
        // Reactions look for a list under DATE, so a single pick becomes a one-element list. The
        // double cast lets the typed map pass where a Map<String, Object> is expected.
        Map<String, List<DateUnit>> dates = Collections.singletonMap("DATE", Collections.singletonList(dateUnit));
        for (Reaction reaction : reactions) {
            // Every reaction gets the event type onDatePicked with the same map. They run in list
            // order, and an empty list does nothing.
            reaction.onViewEvent(view, "onDatePicked", (Map<String, Object>) (Object) dates);
        }
    }
}
