/*
 * Writes picked dates into an IText view that it finds through the registry tagged on the event
 * view. It shows one formatted date, or a range from the first date to the last.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.views.text.IText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateToReaction extends AbsCallbackCommand implements Reaction {
    private static final String FORMAT = "%s - %s";

    @SerializedName("format")
    public String format;

    @SerializedName("target")
    public String target;

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // The assertions return true when they fail
        if (Assertions.assertNonNull(params) || Assertions.assertNonNull(params.get("DATE"))) return;
        // The event view must carry the registry tag, as the DatePicker built by DatePickerCommand
        // does, because the cast and lookup run before any check of the target.
        View targetView = ((ViewRegistry) view.getTag(R.integer.registry)).get(target);
        if (Assertions.assertNonNull(targetView) || Assertions.assertInstanceOf(targetView, IText.class)) return;
        List<DateUnit> dates = (List<DateUnit>) params.get("DATE");
        // The list must hold at least one date, because get(0) throws on an empty list.
        DateUnit first = dates.get(0);
        DateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String date = sdf.format(first.getDate());
        // With two or more dates, only the first and the last are shown. For example, three dates
        // formatted as A, B and C give "A - C", and the middle one is dropped.
        if (dates.size() > 1) date = String.format(FORMAT, date, sdf.format(dates.get(dates.size() - 1).getDate()));
        ((IText) targetView).setText(date);
    }
}
