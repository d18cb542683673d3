/*
 * Removes all children of the registry view with the given id. As a reaction, it then calls the JS
 * result callback.
 */
package com.allatra.libui.commands;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class ClearChildrenCommand extends AbsCallbackCommand implements DirectCommand, Reaction {
    @SerializedName("id")
    public String viewId;

    @Override
    public void perform(Screen screen, Action0 listener) {
        View target = screen.getRegistry().get(viewId);
        // A missing id or a view that is not a ViewGroup leaves the layout unchanged. Both
        // branches still call the listener, so completion is reported either way.
        if (target != null && target instanceof ViewGroup) {
            ((ViewGroup) target).removeAllViews();
            listener.call();
        } else {
            listener.call();
        }
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
