/*
 * Forwards a view event to the engine. The event's params map is serialized to JSON and sent
 * together with the callback identified by function and engineId. Each call also writes a debug
 * log line with the event details.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.ui.R;
import com.allatra.ui.dto.UIEventCallbackPojo;

import java.util.Map;

import lombok.NoArgsConstructor;
import timber.log.Timber;

@NoArgsConstructor
public class SimpleReaction
        extends AbsCallbackCommand
        implements Reaction {

    /**
     * Builds the reaction in code instead of from JSON. type is set to "simple" and function to
     * the given engine function name.
     */
    public SimpleReaction(String function) {
        super();
        type = "simple";
        this.function = function;
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        UIEventCallbackPojo dto = new UIEventCallbackPojo();
        dto.eventName = eventName;
        if (view.getTag(R.integer.view_id) != null) {
            dto.id = view.getTag(R.integer.view_id).toString();
        }

        // params may be null here; it is serialized as given and sent unchanged as the callback's
        // payload.
        String resJson = StorageUtils.toJson(params);
        EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId), resJson);

        // The log records the event name, the Android view id, a readable form of params ("null"
        // when absent) and the exact JSON sent.
        Timber.d("onViewEvent %s id=%s params=%s\nresJson=%s",
                eventName,
                view.getId(),
                params != null ? LogUtils.mapToReadable(params) : "null",
                resJson);
    }

}
