/*
 * Abstract base for commands that show a platform AlertDialog with an optional title, an optional
 * message and up to three buttons. Each button carries its own list of reactions. buildPicker
 * returns a configured but unshown builder, so subclasses add their own content and show it.
 * Clicking a button replays that button's reactions as "onClick" events on the view the dialog was
 * built for.
 */
package com.allatra.ui.commands;

import android.app.AlertDialog;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class ShowSystemDialogCommand
        extends AbsCallbackCommand {


    @SerializedName("message")
    public String message;

    @SerializedName("positiveButton")
    public ButtonPojo positiveButton;

    @SerializedName("negativeButton")
    public ButtonPojo negativeButton;

    @SerializedName("neutralButton")
    public ButtonPojo neutralButton;

    @SerializedName("title")
    public String title;

    /**
     * Only non-null parts are added, so an absent button never appears and its handler cannot run.
     * That is why onPositive, onNegative and onNeutral can use their button without a null check.
     * The dialog takes the target view's context.
     */
    protected AlertDialog.Builder buildPicker(View target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(target.getContext());

        if (title != null) {
            builder.setTitle(title);
        }

        if(message != null) {
            builder.setMessage(message);
        }

        if (positiveButton != null) {
            String text = positiveButton.text;
            builder.setPositiveButton(text, (dialog, which) -> {
                onPositive(target);
            });
        }

        if (negativeButton != null) {
            String text = negativeButton.text;
            builder.setNegativeButton(text, (dialog, which) -> {
                onNegative(target);
            });
        }

        if (neutralButton != null) {
            String text = neutralButton.text;
            builder.setNeutralButton(text, (dialog, which) -> {
                onNeutral(target);
            });
        }

        return builder;
    }

    protected void onPositive(View target) {
        // Every reaction receives the same target view and a null params map.
        for (Reaction reaction : positiveButton.reactions) {
            reaction.onViewEvent(target, "onClick", null);
        }
    }

    protected void onNegative(View target) {
        for (Reaction reaction : negativeButton.reactions) {
            reaction.onViewEvent(target, "onClick", null);
        }
    }

    protected void onNeutral(View target) {
        for (Reaction reaction : neutralButton.reactions) {
            reaction.onViewEvent(target, "onClick", null);
        }
    }



    public static class ButtonPojo {
        @SerializedName("text")
        public String text;
        @SerializedName("reactions")
        public List<Reaction> reactions = new ArrayList<>();
    }

}
