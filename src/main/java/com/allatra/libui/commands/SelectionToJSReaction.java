/*
 * Sends a selection event to JS. It packs the event name, the view's id tag and the SELECTION and
 * ID params into a SelectionCallbackPojo, turns that into JSON and passes it to the JS function.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.pojo.SelectionCallbackPojo;

import java.util.Map;

/**
 * This class is responsible for giving current selection back to the JS
 */
public class SelectionToJSReaction extends AbsCallbackCommand implements Reaction {

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        // The three checks are joined with ||, so the method returns as soon as any one of them
        // reports true, before any param is read.
        if (Assertions.assertNonNull(params) || Assertions.assertNonNull(params.get(Param.SELECTION))
                || Assertions.assertNonNull(params.get(Param.ID))) return;

        SelectionCallbackPojo res = new SelectionCallbackPojo();

        if (view.getTag(R.integer.view_id) != null)
            res.id = view.getTag(R.integer.view_id).toString();

        res.eventName = event;
        res.selection = (String) params.get(Param.SELECTION);
        res.selection_id = (String) params.get(Param.ID);
        String resJson = StorageUtils.toJson(res);

        LibCommonsCore.getJSEngineCore().callJSFunc(function, resJson);
    }

}
