/*
 * Builds the screen manager's drawer from this object's own DrawerPojo fields and passes the
 * listener to buildWith for completion. As a reaction, completion calls the JS result callback.
 */
package com.allatra.libui.commands;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.libui.screen.DrawerPojo;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.Map;

import rx.functions.Action0;

public class CreateDrawerCommand extends DrawerPojo implements DirectCommand, Reaction {
    /**
     * Declared here because the class extends DrawerPojo instead of AbsCallbackCommand, so it has
     * no inherited callback or type fields.
     */
    @SerializedName("resultCallback")
    public String function;

    @SerializedName("type")
    public String type;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void perform(Screen screen, Action0 listener) {
        // The command itself is the drawer description handed to buildWith, and buildWith decides
        // when the listener runs.
        LibUICore.getScreenManagerObserver().addListener(screenManager -> screenManager
                .getDrawer()
                .buildWith(this, listener)
        );
    }

    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }
}
