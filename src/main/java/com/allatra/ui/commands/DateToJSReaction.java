/*
 * Turns the dates of a view event into strings with the configured pattern and sends them to the
 * engine as the JSON argument of its callback. The JSON also carries the event name, the view's id
 * tag and the pattern.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.dto.DateCallbackPojo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateToJSReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("format")
    public String format;

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        // Work is done only when both checks return false; params.get("date") is expected to hold
        // a List of DateUnit, as DatePickerCommand supplies.
        if (!Assertions.assertNonNull(params) && !Assertions.assertNonNull(params.get("date"))) {
            List<DateUnit> dates = (List<DateUnit>) params.get("date");
            // Locale.US keeps month and day names in English whatever the device locale.
            DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            List<String> datesResult = new ArrayList<>();
            for (DateUnit dateUnit : dates) {
                datesResult.add(dateFormat.format(dateUnit.getDate()));
            }

            DateCallbackPojo dateCallbackPojo = new DateCallbackPojo();
            dateCallbackPojo.eventName = event;

            // The id field is left unset when the view carries no view_id tag.
            if (view.getTag(R.integer.view_id) != null) {
                dateCallbackPojo.id = view.getTag(R.integer.view_id).toString();
            }
            dateCallbackPojo.format = format;
            dateCallbackPojo.dates = datesResult;

            String json = StorageUtils.toJson(dateCallbackPojo);
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId), json);
        }
    }
}
