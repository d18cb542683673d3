package com.allatra.libui.commands;

import android.app.AlertDialog;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for system dialog commands. buildPicker fills an AlertDialog.Builder with whichever of the
 * title, message and three buttons are set. Each button's click goes to onPositive, onNegative or
 * onNeutral, which fire that button's reactions with an onClick event. The builder is returned
 * unshown, so creating and showing the dialog is left to the caller.
 */
public abstract class ShowSystemDialogCommand extends AbsCallbackCommand {

    @SerializedName("title") public String title;
    @SerializedName("message") public String message;
    @SerializedName("positiveButton") public ButtonPojo positiveButton;
    @SerializedName("negativeButton") public ButtonPojo negativeButton;
    @SerializedName("neutralButton") public ButtonPojo neutralButton;

    protected AlertDialog.Builder buildPicker(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        if (title != null)
            builder.setTitle(title);

        if (message != null)
            builder.setMessage(message);

        if (positiveButton != null)
            builder.setPositiveButton(positiveButton.text, (dialog, p1) -> onPositive(view));

        if (negativeButton != null)
            builder.setNegativeButton(negativeButton.text, (dialog, p1) -> onNegative(view));

        if (neutralButton != null)
            builder.setNeutralButton(neutralButton.text, (dialog, p1) -> onNeutral(view));

        return builder;
    }

    /**
     * Reached only through the listener that is installed when positiveButton is non-null. Every
     * reaction gets the dialog's source view and null params, so the reactions must cope with null
     * params.
     */
    protected void onPositive(View view) {
        for (Reaction reaction : positiveButton.reactions) {
            reaction.onViewEvent(view, "onClick", null);
        }
    }

    protected void onNegative(View view) {
        for (Reaction reaction : negativeButton.reactions) {
            reaction.onViewEvent(view, "onClick", null);
        }
    }

    protected void onNeutral(View view) {
        for (Reaction reaction : neutralButton.reactions) {
            reaction.onViewEvent(view, "onClick", null);
        }
    }

    public static class ButtonPojo {
        @SerializedName("text") public String text;
        /**
         * Defaults to an empty list, so a button without reactions just closes the dialog.
         */
        @SerializedName("reactions") public List<Reaction> reactions = new ArrayList<>();
    }

}
