package com.allatra.libui.commands;

import android.view.View;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.libui.R;
import com.allatra.libui.pojo.CallbackPojo;

import java.util.Map;

import timber.log.Timber;

/**
 * Forwards a view event to JS: it turns the event params into JSON, calls the JS function with
 * that string and logs the event.
 */
public class SimpleReaction extends AbsCallbackCommand implements Reaction {

    public SimpleReaction() {}

    /**
     * Builds a reaction in code, setting type to "simple" along with the function to call.
     */
    public SimpleReaction(String function) {
        this.type = "simple";
        this.function = function;
    }

    @Override
    public void onViewEvent(View v, String event, Map<String, Object> params) {
        CallbackPojo res = new CallbackPojo();
        res.eventName = event;

        if (v.getTag(R.integer.view_id) != null)
            res.id = v.getTag(R.integer.view_id).toString();

        String resJson = StorageUtils.toJson(params);

        LibCommonsCore.getJSEngineCore().callJSFunc(function, resJson);
        // v.getId() here is the Android view id, not the id tag read above; null params are logged
        // as "null".
        Timber.d("onViewEvent %s id=%s params=%s\nresJson=%s", event, v.getId(),
                params != null ? LogUtils.mapToReadable(params) : "null", resJson);
    }

}
