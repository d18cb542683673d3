/*
 * Removes the view registered under viewId from its parent ViewGroup and from the screen's
 * registry, then calls the completion callback. As a reaction, it finds the screen from the
 * event's view and, once done, calls the JS function with no arguments.
 */
package com.allatra.libui.commands;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

/**
 * This class is responsible for removing views that has id from parent's view group
 */
public class RemoveCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("id") public String viewId;

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        View view = screen.getRegistry().get(viewId);

        // A missing id is not treated as an error: the callback still runs, so the caller's chain
        // goes on.
        if (view == null) {
            onPerformed.call();
            return;
        }

        ViewParent parent = view.getParent();
        ViewGroup parentViewGroup = (ViewGroup) parent;
        parentViewGroup.removeView(view);
        screen.getRegistry().remove(viewId);
        onPerformed.call();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

}
