/*
 * Empties the text of an IText view looked up by the target id. As a reaction, it reports
 * completion through the JS result callback.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.text.IText;

import java.util.Map;

import rx.functions.Action0;

public class ClearTextCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("target")
    public String target;

    @Override
    public void perform(Screen screen, Action0 listener) {
        View view = screen.getRegistry().get(target);
        // The assertions return true when they fail
        if (Assertions.assertNonNull(view) || Assertions.assertInstanceOf(view, IText.class)) {
            // A missing view, or one that does not implement IText, still completes the listener,
            // so whoever waits on it gets the callback without any text change.
            listener.call();
            return;
        }
        ((IText) view).setText("");
        listener.call();
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
