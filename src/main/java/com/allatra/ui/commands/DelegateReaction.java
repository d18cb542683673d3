/*
 * Forwards a view event to another view: the view whose id is in target is found in the registry
 * tagged on the source view, and a click or long click is performed on it.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;

import java.util.Map;

public class DelegateReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("target")
    public String target;

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // The registry is read from the tag of the view that fired the event, so that view must
        // carry one.
        View target = ((ViewRegistry) nativeView.getTag(R.integer.registry)).get(this.target);
        // Returns early when the check reports that no view has that id.
        if (Assertions.assertNonNull(target)) return;
        switch (event) {
            case "onClick":
                target.performClick();
                break;
            case "onLongClick":
                target.performLongClick();
                break;
            default:
                // Any event other than onClick or onLongClick is reported as a failure, and
                // nothing is performed.
                Assertions.fail("Unknown event type %s!", event);
                break;
        }
    }
}
