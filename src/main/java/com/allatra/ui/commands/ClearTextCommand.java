/*
 * Empties the text of an IText view found by the target id and then runs the completion action. As
 * a reaction it resolves the screen from the view and answers the engine through its callback.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.text.IText;

import java.util.Map;

import rx.functions.Action0;

public class ClearTextCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("target")
    public String target;

    @Override
    public void perform(Screen screen, Action0 action) {
        View view = screen.getRegistry().get(target);
        // The text is cleared only when both assertions return false, that is when the view exists
        // and implements IText; the completion runs either way.
        if (!Assertions.assertNonNull(view) && !Assertions.assertInstanceOf(view, IText.class)) {
            ((IText) view).setText("");
        }
        action.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),
                () -> EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId)));
    }
}
