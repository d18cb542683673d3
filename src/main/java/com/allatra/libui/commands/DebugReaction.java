/*
 * For each view event, adds a line above the existing text of a TextView found through the
 * registry on the event view. The line gives the event type, the source view's id tag and the
 * params as JSON, so the newest event appears first.
 */
package com.allatra.libui.commands;

import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;

import java.util.Map;

public class DebugReaction extends AbsCallbackCommand implements Reaction {
    private final String format;

    @SerializedName("target")
    public String target;

    public DebugReaction() {
        // The placeholders take the event type, the view_id tag and the params JSON, in that
        // order.
        format = "Event: %s, viewID: %s, params: %s";
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        View targetView = ((ViewRegistry) view.getTag(R.integer.registry)).get(target);
        // The assertions return true when they fail
        if (Assertions.assertNonNull(targetView) || Assertions.assertInstanceOf(targetView, TextView.class)) return;
        TextView tv = (TextView) targetView;
        String value = tv.getText().toString();
        // For example, an onClick from a view tagged btn adds a line starting "Event: onClick,
        // viewID: btn, params: " and ending with the params JSON, placed above the earlier text.
        value = String.format(format, type, view.getTag(R.integer.view_id), StorageUtils.toJsonGeneric(params)) + "\n" + value;
        tv.setText(value);
    }
}
