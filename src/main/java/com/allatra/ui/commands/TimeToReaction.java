/*
 * Formats a millisecond count from the event params as a clock string and writes it into the text
 * view named by target. The count is read under the key in param, which is "time" by default. The
 * "total" key decides whether an hours part is shown.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.text.IText;

import java.util.Map;

public class TimeToReaction extends AbsCallbackCommand implements Reaction {

    @SerializedName("target")
    public String target;

    @SerializedName("param")
    public String param = "time";

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        if(Assertions.assertNonNull(params) || Assertions.assertNonNull(params.get(param)))
            return;

        ViewRegistry registry = (ViewRegistry) view.getTag(R.integer.registry);
        View ieditText = registry.get(target);

        if (!Assertions.assertNonNull(ieditText) && !Assertions.assertInstanceOf(ieditText, IText.class)) {
            IText textView = (IText) ieditText;

            // Both values are cast to Long, and "total" must be present once this branch runs.
            Long time = (Long) params.get("total");
            Long currentTime = (Long) params.get(param);

            // Worked example: a currentTime of 3,725,000 ms gives hours 1, minutes 2 and seconds
            // 5.
            long hours = (currentTime / (60 * 60 * 1000));
            long minutes = (currentTime / (60 * 1000) % 60);
            long seconds = (currentTime / 1000 % 60);
            StringBuilder output = new StringBuilder();

            // Hours appear only when total exceeds one hour (3,600,000 ms). With total 4,000,000
            // the example reads "1:02:05"; with total 3,600,000 it reads "02:05". Hours are never
            // zero-padded.
            if (time > 1000 * 60 * 60) {
                output.append(hours).append(":");
            }

            if (minutes < 10) {
                output.append("0");
            }

            output.append(minutes).append(":");

            if (seconds < 10) {
                output.append("0");
            }

            output.append(seconds);
            textView.setText(output.toString());
        }
    }

}
