/*
 * Copies optional text-field settings, parsed from JSON by Gson, onto a TextField view after the
 * base EditTextData injection has run. Each boxed field stays null when its key is absent, and
 * every setter is guarded so that a null leaves the view's current value untouched. injectData
 * calls the setters in a fixed order, with error enabling applied before the error text is set.
 */
package com.allatra.ui.views.text;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.view.Shade;

import java.util.List;

public class TextFieldData extends EditTextData {

    public TextFieldData() {
    }

    @SerializedName("underline")
    public Boolean underline;

    /**
     * The JSON key is floatingPlaceholderEnabled, not the field name, so configuration must use
     * that key to toggle the hint.
     */
    @SerializedName("floatingPlaceholderEnabled")
    public Boolean hintEnabled;

    @SerializedName("placeholderColorActivated")
    public Shade hintColorActivated;

    @SerializedName("errorEnabled")
    public Boolean errorEnabled;

    @SerializedName("errorText")
    public TextResource errorText;

    @SerializedName("counterEnabled")
    public Boolean counterEnabled;

    @SerializedName("actionIcons")
    public List<ImageResource> iconResources;

    @SerializedName("actionIconSize")
    public Float actionSize;

    @SerializedName("actionReaction")
    public Reaction reaction;

    @Override
    public void injectData(ViewGroup parent, View view) {
        // Shared EditTextData settings are injected before any TextField-only setter runs.
        super.injectData(parent, view);
        // The cast on the next statement requires a TextField; the boolean returned by the
        // assertion helper decides whether the TextField-only setters are skipped.
        if (Assertions.assertInstanceOf(view, TextField.class)) {
            return;
        }
        TextField textField = (TextField) view;
        injectHintEnabled(textField);
        injectHintActivatedColor(textField);
        injectErrorEnabled(textField);
        injectErrorText(textField);
        injectCounterEnabled(textField);
        injectActionIcon(textField);
        injectActionSize(textField);
        injectActionReaction(textField);
        injectUnderline(textField);
    }

    private void injectActionReaction(TextField textField) {
        if (reaction == null) {
            return;
        }
        textField.setActionReaction(reaction);
    }

    private void injectActionSize(TextField textField) {
        if (actionSize == null) {
            return;
        }
        textField.setActionSize(actionSize);
    }

    private void injectActionIcon(TextField textField) {
        if (iconResources == null) {
            return;
        }
        // A non-null but empty list is still passed on, unlike the null case.
        textField.setActionIcons(iconResources);
    }

    private void injectCounterEnabled(TextField textField) {
        if (counterEnabled == null) {
            return;
        }
        textField.setCounterEnabled(counterEnabled);
    }

    private void injectErrorEnabled(TextField textField) {
        if (errorEnabled == null) {
            return;
        }
        textField.setErrorEnabled(errorEnabled);
    }

    private void injectErrorText(TextField textField) {
        if (errorText == null) {
            return;
        }
        // The TextResource is handed over uncompiled; no text is resolved here.
        textField.setError(errorText);
    }

    private void injectHintActivatedColor(TextField textField) {
        if (hintColorActivated == null) {
            return;
        }
        // The view receives the Shade's getDec() value rather than the Shade object.
        textField.setHintActivatedColor(hintColorActivated.getDec());
    }

    private void injectHintEnabled(TextField textField) {
        if (hintEnabled == null) {
            return;
        }
        textField.setHintEnabled(hintEnabled);
    }

    private void injectUnderline(TextField textField) {
        if (underline == null) {
            return;
        }
        textField.setUnderline(underline);
    }
}
