/*
 * Logs each view event into a TextView found by target id through the event view's registry tag.
 * Each entry gives the event name, the view_id tag and the params as JSON.
 */
package com.allatra.ui.commands;

import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;

import java.util.Map;

public class DebugReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("target")
    public String target;
    private final String format = "Event: %s, viewID: %s, params: %s";

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        ViewRegistry registry = (ViewRegistry) view.getTag(R.integer.registry);
        View target = registry.get(this.target);
        if (!Assertions.assertNonNull(target) && !Assertions.assertInstanceOf(target, TextView.class)) {
            TextView text = (TextView) target;
            String oldText = text.getText().toString();
            String newText = String.format(format, event, view.getTag(R.integer.view_id), StorageUtils.toJsonGeneric(params));
            // The new line goes above the old text, so the latest event is shown first and earlier
            // ones are kept below it.
            text.setText(newText + "\n" + oldText);
        }
    }
}
