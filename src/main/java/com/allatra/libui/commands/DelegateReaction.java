/*
 * Forwards a click or long click to another view, found by the target id in the registry tagged on
 * the source view.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;

import java.util.Map;

public class DelegateReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("target")
    public String target;

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        View targetView = ((ViewRegistry) view.getTag(R.integer.registry)).get(target);
        // A target that is not found ends the call, with no forwarding and no fail.
        if (Assertions.assertNonNull(targetView)) return;
        // Only onClick and onLongClick are forwarded, and any other type goes to Assertions.fail
        // with the type name. A null type throws a NullPointerException, because Java's string
        // switch throws on null.
        switch (type) {
            case "onClick":
                targetView.performClick();
                break;
            case "onLongClick":
                targetView.performLongClick();
                break;
            default:
                Assertions.fail("Unknown event type %s!", type);
        }
    }
}
