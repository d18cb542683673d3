/*
 * Opens a date picker dialog on the screen and, once a date is picked, passes it to each
 * configured reaction. The completion action runs when the dialog is shown, not when a date is
 * chosen. As a reaction, that completion is the engine callback.
 */
package com.allatra.ui.commands;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.ui.R;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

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
    public void perform(Screen screen, Action0 action) {
        View view = screen.getRegistry().get("root");
        // When the JSON has no date, a fresh DateUnit supplies the initial year, month and day.
        if (date == null) {
            date = new DateUnit();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), this::onDateSet,
                date.getYear(), date.getMonth(), date.getDay());
        // Reactions receive the DatePicker as their view and read this registry tag to find their
        // target views, as DateToReaction and DebugReaction do.
        datePickerDialog.getDatePicker().setTag(R.integer.registry, screen.getRegistry());
        datePickerDialog.setOnShowListener(dialogInterface -> action.call());
        datePickerDialog.show();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Timber.d("onDateSet %s.%s.%s", dayOfMonth, month, year);
        DateUnit dateDTO = new DateUnit();
        dateDTO.getCalendar().set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateDTO.getCalendar().set(Calendar.MONTH, month);
        dateDTO.getCalendar().set(Calendar.YEAR, year);

        // The picked date goes under "date" as a one-element list, the shape that DateToReaction
        // and DateToJSReaction read; each reaction gets the event name onDatePicked.
        Map<String, Object> params = Collections.singletonMap(
                "date", Collections.singletonList(dateDTO));

        for (Reaction reaction : reactions) {
            reaction.onViewEvent(datePicker, "onDatePicked", params);
        }
    }
}
