/*
 * Formats every date in the event's DATE list with the configured pattern. It then sends them to
 * the JS result callback as one JSON string, together with the event name, the pattern and, when
 * present, the source view's id.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.pojo.DateCallbackPojo;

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
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // The assertions return true when they fail
        if (Assertions.assertNonNull(params) || Assertions.assertNonNull(params.get("DATE"))) return;
        // The unchecked cast assumes DATE holds a List of DateUnit, which is the shape
        // DatePickerCommand builds.
        List<DateUnit> dates = (List<DateUnit>) params.get("DATE");
        // Locale.US fixes month and day names to English whatever the device locale is. The format
        // string must be a valid SimpleDateFormat pattern, or the constructor throws.
        DateFormat sdf = new SimpleDateFormat(format, Locale.US);
        List<String> formatted = new ArrayList<>();
        for (DateUnit date : dates) {
            formatted.add(sdf.format(date.getDate()));
        }
        DateCallbackPojo result = new DateCallbackPojo();
        result.eventName = type;
        // The id is set only when the source view carries a view_id tag; otherwise it stays at its
        // default.
        if (view.getTag(R.integer.view_id) != null) result.id = view.getTag(R.integer.view_id).toString();
        result.format = format;
        result.dates = formatted;
        String json = StorageUtils.toJson(result);
        // The callback receives the serialized DateCallbackPojo as its single argument.
        LibCommonsCore.getJSEngineCore().callJSFunc(function, json);
    }
}
