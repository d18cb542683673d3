/*
 * Opens the platform time-picker dialog and, when the user sets a time, sends it to the configured
 * reactions as an "onDatePicked" event. perform builds a TimeSetListener bound to the screen's
 * registry and seeds the dialog from date. It reports completion as soon as the dialog is shown.
 * The reactions run later, and only if a time is confirmed.
 */
package com.allatra.ui.commands;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.ui.R;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

import timber.log.Timber;

public class TimePickerCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("reactions")
    public List<Reaction> reactions = new ArrayList<>();

    @SerializedName("date")
    public DateUnit date;

    /**
     * true selects the 24-hour picker; false shows AM/PM.
     */
    @SerializedName("is24HourFormat")
    public boolean is24HourFormat = true;

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        TimeSetListener listener = new TimeSetListener(parent.getRegistry());

        View target = parent.getRegistry().get("root");
        // A missing date is replaced by a new DateUnit and kept in the field, so later runs of the
        // same command reuse it.
        if(date == null) {
            date = new DateUnit();
        }

        TimePickerDialog datePickerDialog = new TimePickerDialog(target.getContext(),
                listener,
                date.getHour(),
                date.getMinute(),
                is24HourFormat);
        // Completion here means the dialog appeared, not that a time was picked.
        datePickerDialog.setOnShowListener(dialogInterface -> onPerformed.call());
        datePickerDialog.show();
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }

    /**
     * This is an inner class, so it reads the command's reactions list at the moment the time is
     * set.
     */
    class TimeSetListener implements TimePickerDialog.OnTimeSetListener  {

        ViewRegistry viewRegistry;

        public TimeSetListener(ViewRegistry viewRegistry) {
            this.viewRegistry = viewRegistry;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            Timber.d("onTimeSet %s:%s", hour, minute);
            // Only hour and minute come from the picker; every other calendar field keeps what a
            // new DateUnit holds. For example, picking 14:05 sets HOUR_OF_DAY to 14 and MINUTE to
            // 5.
            DateUnit dateUnit = new DateUnit();
            dateUnit.getCalendar().set(Calendar.HOUR_OF_DAY, hour);
            dateUnit.getCalendar().set(Calendar.MINUTE, minute);

            // params maps "date" to a one-element list holding the new DateUnit.
            Map<String, Object> params = Collections.singletonMap("date", Collections.singletonList(dateUnit));
            // The registry is stored on the picker view under R.integer.registry. Reactions that
            // read that tag, as ShowPasswordReaction and TimeToReaction do, can then resolve their
            // targets.
            timePicker.setTag(R.integer.registry, viewRegistry);

            for (Reaction reaction : reactions) {
                reaction.onViewEvent(timePicker, "onDatePicked", params);
            }
        }
    }
}
