/*
 * Opens a time picker dialog over the current screen and passes the picked time to a list of
 * reactions. perform seeds the dialog from date and reports completion when the dialog is shown.
 * The inner listener builds a DateUnit from the chosen hour and minute and sends it to each
 * reaction as the DATE param.
 */
package com.allatra.libui.commands;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.libui.R;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

import timber.log.Timber;

public class TimePickerCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("date") public DateUnit date;
    @SerializedName("reactions") public List<Reaction> reactions = new ArrayList<>();
    @SerializedName("is24HourFormat") public boolean is24HourFormat = true;

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        TimeSetListener lis = new TimeSetListener(screen.getRegistry());
        View view = screen.getRegistry().get("root");

        // A null date is replaced and kept in the field, so later calls reuse the same DateUnit.
        if (date == null) date = new DateUnit();

        TimePickerDialog picker = new TimePickerDialog(
                view.getContext(), lis, date.getHour(), date.getMinute(), is24HourFormat);

        picker.setOnShowListener(dialog -> onPerformed.call());
        picker.show();
    }

    @Override
    public void onViewEvent(View v, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(v), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

    class TimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {

        ViewRegistry viewRegistry;

        public TimeSetListener(ViewRegistry viewRegistry) {
            this.viewRegistry = viewRegistry;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            Timber.d("onTimeSet %s:%s", hour, minute);
            DateUnit unit = new DateUnit();
            unit.getCalendar().set(Calendar.HOUR_OF_DAY, hour);
            unit.getCalendar().set(Calendar.MINUTE, minute);
            // DATE holds a one-element list. Picking 14:05 gives a DateUnit with HOUR_OF_DAY 14
            // and MINUTE 5, and its other calendar fields stay as DateUnit starts them.
            Map<String, Object> params = Collections.singletonMap(Param.DATE, Collections.singletonList(unit));
            // The registry goes on the picker's tag because reactions such as
            // SelectionToViewReaction read R.integer.registry from the view they receive to find
            // their targets.
            timePicker.setTag(R.integer.registry, viewRegistry);

            for (Reaction reaction : reactions) {
                reaction.onViewEvent(timePicker, "onDatePicked", params);
            }
        }
    }

}
