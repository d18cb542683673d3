/*
 * Sends a selection event to the script callback as JSON, holding the view's id tag if set, the
 * event name, the selected value and its index. An event that lacks a data map, VALUE or INDEX
 * sends nothing.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.dto.SelectionCallbackPojo;

import java.util.Map;

public class SelectionToJSReaction extends AbsCallbackCommand implements Reaction {

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // The || chain stops at the first check that reports true, so data.get is not reached on a
        // null map.
        if (Assertions.assertNonNull(data) || Assertions.assertNonNull(data.get(Param.VALUE)) || Assertions.assertNonNull(data.get(Param.INDEX))) {
            return;
        }

        SelectionCallbackPojo callbackPojo = new SelectionCallbackPojo();
        // Without a view_id tag, the id field is left unset.
        if (nativeView.getTag(R.integer.view_id) != null) {
            callbackPojo.id = nativeView.getTag(R.integer.view_id).toString();
        }
        callbackPojo.eventName = event;
        // VALUE is the selected String; INDEX, the selected position, is sent as a String.
        callbackPojo.selection = (String) data.get(Param.VALUE);
        callbackPojo.selection_id = String.valueOf(data.get(Param.INDEX));

        String json = StorageUtils.toJson(callbackPojo);
        EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId), json);
    }
}
