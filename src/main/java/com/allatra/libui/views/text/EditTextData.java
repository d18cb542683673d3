/*
 * Extends TextData with a placeholder, a placeholder color and paste control, and applies them to
 * any IEditText after the base text data. Input type and row and column limits come from the
 * params inherited from TextData. A missing field or null params skips that step, leaving the view
 * as it was.
 */
package com.allatra.libui.views.text;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.Shade;

public class EditTextData extends TextData {
    @SerializedName("placeholder")
    public String placeholder;
    @SerializedName("placeholderColor")
    public Shade placeholderColor;
    @SerializedName("disablePaste")
    public Boolean disablePaste;

    @Override
    public void injectData(@Nullable final ViewGroup vg, final View view) {
        super.injectData(vg, view);
        if (!Assertions.assertInstanceOf(view, IEditText.class)) {
            final IEditText editText = (IEditText) view;
            injectPlaceholder(editText);
            injectPlaceholderColor(editText);
            injectInputType(editText);
            injectInputFilters(editText);
            injectActionMode(editText);
        }
    }

    /**
     * null leaves the callbacks untouched. true installs ActionCallbackPlug for the selection menu
     * and, from Android M, for the insertion menu. false restores the default menus.
     */
    @SuppressWarnings("ConstantConditions")
    private void injectActionMode(final IEditText text) {
        if (disablePaste == null) {
            return;
        }
        if (disablePaste) {
            text.getEditText().setCustomSelectionActionModeCallback(new ActionCallbackPlug());
        } else {
            text.getEditText().setCustomSelectionActionModeCallback(null);
        }
        // setCustomInsertionActionModeCallback exists only from API 23, so older devices get only
        // the selection callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (disablePaste) {
                text.getEditText().setCustomInsertionActionModeCallback(new ActionCallbackPlug());
            } else {
                text.getEditText().setCustomInsertionActionModeCallback(null);
            }
        }
    }

    private void injectPlaceholderColor(final IEditText text) {
        if (placeholderColor == null) {
            return;
        }
        text.setHintTextColor(placeholderColor.getDec());
    }

    private void injectPlaceholder(final IEditText text) {
        if (placeholder == null) {
            return;
        }
        text.setHintText(placeholder);
    }

    private void injectInputFilters(final IEditText textView) {
        if (params == null) {
            return;
        }
        // Either limit may be null, in which case PercentEditText keeps its current value for it.
        textView.setMaxRowsAndCols(params.rows, params.cols);
    }

    private void injectInputType(final IEditText text) {
        // setInputTypeStr calls contains on the string, so a null inputType must not reach it.
        if (params == null || params.inputType == null) {
            return;
        }
        text.setInputTypeStr(params.inputType);
    }
}
