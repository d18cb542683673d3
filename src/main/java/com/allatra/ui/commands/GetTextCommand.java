/*
 * Reads the text of an edit view found by editTextId on the screen and sends it to the script
 * callback, wrapped in a JSON object. When the field is empty, its hint is sent instead. On a
 * missing view or a wrong view type, only onComplete runs, so the caller still gets its
 * completion.
 */
package com.allatra.ui.commands;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.dto.TextCallbackPojo;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.text.IEditText;
import com.allatra.ui.views.text.PercentEditText;

import java.util.Map;

import rx.functions.Action0;

public class GetTextCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("editTextId")
    public String editTextId;

    @Override
    public void perform(Screen screen, Action0 onComplete) {
        View editText = screen.getRegistry().get(editTextId);
        // The || short-circuits, so getClass is not reached on a missing view when the first check
        // reports true.
        if (Assertions.assertNonNull(editText, "Trying to get text from non-existing TextView with id %s!", editTextId)
                || Assertions.assertInstanceOf(editText, IEditText.class, "Wrong view type %s!", editText.getClass().getSimpleName())) {
            onComplete.call();
            return;
        }

        TextCallbackPojo textCallbackPojo = new TextCallbackPojo();
        PercentEditText percentEditText = ((IEditText) editText).getPercentEditText();
        Editable editable = percentEditText.getText();
        // Example: a blank field with hint "Name" sends text "Name", and a field holding "Bob"
        // sends "Bob".
        if (editable == null || TextUtils.isEmpty(editable.toString())) {
            textCallbackPojo.text = (String) percentEditText.getHint();
        } else {
            textCallbackPojo.text = editable.toString();
        }

        String json = StorageUtils.toJson(textCallbackPojo);
        // On success the text goes to the script callback as JSON, its one answer, then the command
        // completes with no callback to answer.
        String callback = function;
        function = null;
        EngineCore.INSTANCE.invokeCallback(new CallbackDTO(callback, engineId), json);
        onComplete.call();
        // Restoring function lets the next perform or view event use the same callback again.
        function = callback;
    }

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // On the success path onComplete runs while function is null, so only the JSON call
        // carries the callback. On the early-return path function is still set, so the callback is
        // answered with no data.
        perform(UIUtils.getScreenRecursively(nativeView), () ->
                EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
