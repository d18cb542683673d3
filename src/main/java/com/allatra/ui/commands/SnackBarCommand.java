/*
 * Shows a Material snackbar anchored to the screen's root view, with text compiled from a text
 * resource. It can add an action button that fires a reaction, and an action text colour. The
 * completion callback is tied to the snackbar's onShown event. So completion fires once the
 * snackbar is actually on screen, not when show is called.
 */
package com.allatra.ui.commands;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.text.TextResource;
import com.allatra.ui.views.view.Shade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import rx.functions.Action0;

public class SnackBarCommand
        extends AbsCallbackCommand
        implements DirectCommand, Reaction {

    @SerializedName("textSource")
    public TextResource textSource;

    /**
     * This defaults to "long"; Duration holds the accepted strings.
     */
    @SerializedName("duration")
    public String duration = Duration.SnackBarDurationLong;

    @SerializedName("actionText")
    public TextResource actionText;

    @SerializedName("reaction")
    public Reaction reaction;

    @SerializedName("actionTextColor")
    public Shade actionTextColor;


    @Override
    public void perform(Screen parent, Action0 onPerformed) {
        // The registry must contain a view under "root"; Snackbar.make walks up from it to find a
        // parent to attach to.
        View target = parent.getRegistry().get("root");
        // Only the exact string "short" selects LENGTH_SHORT. "long", any other value and any
        // other casing all map to LENGTH_LONG.
        int duration = this.duration.equals(Duration.SnackBarDurationShort) ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;
        // With no textSource the snackbar still shows, with empty text.
        String text = textSource !=null ? textSource.compileWithoutHtml(parent) : "";

        Snackbar snackbar = Snackbar.make(target, text, duration);

        // The action button needs both a reaction and actionText; either one alone shows no
        // button. When clicked, the reaction receives the action view with null params.
        if(reaction != null && actionText != null) {
            String compiledText = actionText.compileWithoutHtml(parent);
            snackbar.setAction(compiledText, view -> reaction.onViewEvent(view, "onClick", null));
        }

        if (actionTextColor != null) {
            // getDec supplies the colour value that setActionTextColor takes.
            snackbar.setActionTextColor(actionTextColor.getDec());
        }

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>(){
            @Override
            public void onShown(Snackbar sb) {
                onPerformed.call();
            }
        });

        snackbar.show();
    }


    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        perform(UIUtils.getScreenRecursively(view),  () -> {
            EngineCore.INSTANCE.invokeCallback(new CallbackDTO(function, engineId));
        });
    }

    /**
     * Holds the accepted duration strings as constants. With SOURCE retention, the annotation type
     * itself is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Duration {
        String SnackBarDurationLong = "long";
        String SnackBarDurationShort = "short";
    }

}
