/*
 * Writes the event's dates into an IText view found by target id, looking the target up through
 * the registry tag on the event's view. A range shows its first and last dates joined by a dash.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.text.IText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateToReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("target")
    public String target;
    @SerializedName("format")
    public String format;
    private static final String FORMAT = "%s - %s";

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        if (!Assertions.assertNonNull(params) && !Assertions.assertNonNull(params.get("date"))) {
            ViewRegistry registry = (ViewRegistry) view.getTag(R.integer.registry);
            View target = registry.get(this.target);
            if (!Assertions.assertNonNull(target) && !Assertions.assertInstanceOf(target, IText.class)) {
                List<DateUnit> dates = (List<DateUnit>) params.get("date");
                DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                // The list must hold at least one date, since the first one is always read.
                String result =
                        dateFormat.format(dates.get(0).getDate());
                // Only the ends are shown: three dates give the first and third formatted and
                // joined as "first - third", and the middle one is dropped.
                if (dates.size() > 1) {
                    result = String.format(FORMAT, result,
                            dateFormat.format(dates.get(dates.size() - 1).getDate()));
                }
                ((IText) target).setText(result);
            }
        }
    }
}
