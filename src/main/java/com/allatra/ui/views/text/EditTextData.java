/*
 * Extends TextData with edit-field settings read from JSON and applies them in injectData. After
 * the base class injects the shared text data, the view is cast to IEditText. Then the
 * placeholder, its color, a mask or row/column limit, the input type, paste blocking and the
 * next/prev ids are applied in that order. Each step returns early when its field is null, so an
 * absent JSON key leaves that setting of the view unchanged.
 */
package com.allatra.ui.views.text;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.text.mask.MaskPojo;
import com.allatra.ui.views.view.Shade;

public class EditTextData extends TextData {
    @SerializedName("placeholder")
    public TextResource placeholder;

    @SerializedName("placeholderColor")
    public Shade placeholderColor;

    @SerializedName("mask")
    public MaskPojo mask;

    @SerializedName("disablePaste")
    public Boolean disablePaste;

    @SerializedName("nextID")
    public String nextID;

    @SerializedName("prevID")
    public String prevID;

    @Override
    public void injectData(ViewGroup rootView, View view) {
        super.injectData(rootView, view);
        // Stops here when the Assertions check returns true; only otherwise is the view cast to
        // IEditText.
        if (Assertions.assertInstanceOf(view, IEditText.class)) return;
        IEditText qtView = (IEditText) view;

        injectPlaceholder(qtView);
        injectPlaceholderColor(qtView);
        // Filters go before the input type: setMask and setMaxRowsAndCols recompute the input type
        // from the stored name, and injectInputType then applies the requested name while the
        // watchers are already registered.
        injectInputFilters(qtView);
        injectInputType(qtView);
        injectActionMode(qtView);
        injectPrev(qtView);
        injectNext(qtView);
    }

    private void injectNext(IEditText qtView) {
        if (nextID == null) {
            return;
        }
        qtView.getPercentEditText().setNextID(nextID);
    }

    private void injectPrev(IEditText qtView) {
        if (prevID == null) {
            return;
        }
        qtView.getPercentEditText().setPrevID(prevID);
    }

    /**
     * True installs an ActionCallbackPlug for both the selection and the insertion action modes.
     * False resets both to null, the platform default. Null leaves both unchanged.
     */
    private void injectActionMode(IEditText qtView) {
        if (disablePaste == null) {
            return;
        }
        if (disablePaste) {
            qtView.getPercentEditText().setCustomSelectionActionModeCallback(new ActionCallbackPlug());
        } else {
            qtView.getPercentEditText().setCustomSelectionActionModeCallback(null);
        }
        if (disablePaste) {
            qtView.getPercentEditText().setCustomInsertionActionModeCallback(new ActionCallbackPlug());
        } else {
            qtView.getPercentEditText().setCustomInsertionActionModeCallback(null);
        }
    }

    private void injectPlaceholderColor(IEditText qtView) {
        if (placeholderColor == null) return;
        qtView.setHintTextColor(placeholderColor.getDec());
    }

    private void injectPlaceholder(IEditText qtView) {
        if (placeholder == null) return;
        qtView.setHintResource(placeholder);
    }

    private void injectInputFilters(IEditText qtView) {
        // A mask takes precedence: when both are given, only the mask is applied. Rows/cols apply
        // only if params exists and at least one of them is set.
        if (mask != null) {
            qtView.getPercentEditText().setMask(mask);
        } else if (params != null && (params.rows != null || params.cols != null)) {
            qtView.setMaxRowsAndCols(params.rows, params.cols);
        }
    }

    private void injectInputType(IEditText qtView) {
        if (params == null || params.inputType == null) return;
        qtView.setInputTypeStr(params.inputType);
    }
}
