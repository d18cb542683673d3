/*
 * Shows a Snackbar anchored to the screen's root view, with text compiled from TextResources and
 * an optional action that forwards its click to a reaction. Completion is reported when the bar
 * appears, and as a reaction the command then calls the JS function with no arguments.
 */
package com.allatra.libui.commands;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.text.TextResource;
import com.allatra.libui.views.view.Shade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import rx.functions.Action0;

/**
 * This class is responsible for showing snackBar on the current screen
 */
public class SnackBarCommand extends AbsCallbackCommand implements DirectCommand, Reaction {

    @SerializedName("duration") public @Duration String duration = Duration.SnackBarDurationLong;
    @SerializedName("textSource") public TextResource textSource;
    @SerializedName("actionText") public TextResource actionText;
    @SerializedName("actionTextColor") public Shade actionTextColor;
    @SerializedName("reaction") public Reaction reaction;

    @Override
    public void perform(Screen screen, Action0 onPerformed) {
        View view = screen.getRegistry().get("root");
        // Only "short" maps to LENGTH_SHORT; "long" and any other value give LENGTH_LONG.
        int duration = this.duration.equals(Duration.SnackBarDurationShort) ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
        Snackbar sb = Snackbar.make(view, textSource != null ? textSource.compileWithoutHtml(screen) : "", duration);
        // The action is added only when both reaction and actionText are set. Its click passes the
        // action button view, "onClick" and null params.
        if (reaction != null && actionText != null) {
            sb.setAction(actionText.compileWithoutHtml(screen), buttonView -> reaction.onViewEvent(buttonView, "onClick", null));
        }

        if (actionTextColor != null) {
            sb.setActionTextColor(actionTextColor.getDec());
        }

        // The callback is attached before show, so onShown cannot be missed. onPerformed fires
        // when the bar appears, not when it is dismissed.
        sb.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar sb) {
                onPerformed.call();
            }
        });

        sb.show();
    }

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view), () -> LibCommonsCore.getJSEngineCore().callJSFunc(function));
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface Duration {
        String SnackBarDurationLong = "long";
        String SnackBarDurationShort = "short";
    }

}
