/*
 * Holds text-field settings read from JSON and copies them onto a TextField view. injectData first
 * lets EditTextData apply the inherited settings, then, after the Assertions check on the view,
 * casts it and calls one helper per field. Every field is a boxed type, so a key missing from the
 * JSON stays null. Each helper returns early on null and leaves the view's current value
 * untouched, so partial JSON changes only the properties it names.
 */
package com.allatra.libui.views.text;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.view.Shade;

import java.util.List;

public class TextFieldData extends EditTextData {
    /**
     * The JSON key differs from the field name, and the Shade reaches the view as its packed int
     * through getDec.
     */
    @SerializedName("placeholderColorActivated")
    public Shade hintColorActivated;
    @SerializedName("floatingPlaceholderEnabled")
    public Boolean hintEnabled;
    @SerializedName("underline")
    public Boolean underline;
    @SerializedName("errorText")
    public String errorText;
    @SerializedName("errorEnabled")
    public Boolean errorEnabled;
    @SerializedName("counterEnabled")
    public Boolean counterEnabled;
    /**
     * A null list leaves the action icons unchanged, while an empty list is passed to
     * setActionIcons as it is.
     */
    @SerializedName("actionIcons")
    public List<ImageResource> iconResources;
    @SerializedName("actionIconSize")
    public Float actionSize;
    @SerializedName("actionReaction")
    public Reaction reaction;

    /**
     * The superclass call comes first so the inherited settings are in place before the
     * field-specific ones. The helpers below reach the view in the order written, with underline
     * last.
     */
    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, TextField.class)) {
            return;
        }

        TextField field = (TextField) view;

        injectHintEnabled(field);
        injectHintActivatedColor(field);
        // Error enabling is applied before the error text, so setError runs after the enabled
        // state chosen by the JSON has been set.
        injectErrorEnabled(field);
        injectErrorText(field);
        injectCounterEnabled(field);
        injectActionIcon(field);
        injectActionSize(field);
        injectActionReaction(field);
        injectUnderline(field);
    }

    private void injectActionReaction(TextField field) {
        if (reaction == null) {
            return;
        }
        field.setActionReaction(reaction);
    }

    private void injectActionSize(TextField field) {
        if (actionSize == null) {
            return;
        }
        field.setActionSize(actionSize);
    }

    private void injectActionIcon(TextField field) {
        if (iconResources == null) {
            return;
        }
        field.setActionIcons(iconResources);
    }

    private void injectCounterEnabled(TextField field) {
        if (counterEnabled == null) {
            return;
        }
        field.setCounterEnabled(counterEnabled);
    }

    private void injectErrorEnabled(TextField field) {
        if (errorEnabled == null) {
            return;
        }
        field.setErrorEnabled(errorEnabled);
    }

    private void injectErrorText(TextField field) {
        if (errorText == null) {
            return;
        }
        field.setError(errorText);
    }

    private void injectHintActivatedColor(TextField field) {
        if (hintColorActivated == null) {
            return;
        }
        field.setHintActivatedColor(hintColorActivated.getDec());
    }

    private void injectHintEnabled(TextField field) {
        if (hintEnabled == null) {
            return;
        }
        field.setHintEnabled(hintEnabled);
    }

    private void injectUnderline(TextField field) {
        if (underline == null) {
            return;
        }
        field.setUnderline(underline);
    }
}
