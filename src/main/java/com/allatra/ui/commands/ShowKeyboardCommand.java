/*
 * Raises the soft keyboard for the view named by editTextId, which is looked up in the screen's
 * registry. It works both as a direct command and as a reaction to a view event. When the named
 * view is not an IEditText, it falls back to whatever EditText currently holds focus under the
 * screen's root view.
 */
package com.allatra.ui.commands;

import android.view.View;
import android.widget.EditText;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.text.IEditText;

import java.util.Map;

import rx.functions.Action0;

public class ShowKeyboardCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("editTextId")
    public String target;

    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        View target = parent.getRegistry().get(this.target);

        if (target instanceof IEditText) {
            EditText editText = ((IEditText) target).getPercentEditText();
            UIUtils.showKeyboardForced(editText);
            onPerformed.call();
        } else {
            // This fallback is also reached when the id is missing from the registry, because
            // instanceof is false for null.
            View someFocusedChild = UIUtils.getDeepestFocusedChild(parent.getRegistry().get("root"));
            if (someFocusedChild instanceof EditText) {
                UIUtils.showKeyboardForced((EditText) someFocusedChild);
            }

            // Completion is signalled even when no focused EditText was found, so the caller is
            // never left waiting.
            onPerformed.call();
        }
    }

    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        // The screen is resolved from the event's view, and the completion callback invokes the
        // engine function named by function.
        perform(UIUtils.getScreenRecursively(view), () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }
}
