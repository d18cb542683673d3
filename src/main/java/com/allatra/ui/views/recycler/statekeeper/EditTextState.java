/*
 * Remembers an edit text's string, captured from the view on input changes or taken from bound
 * data, and writes it back when the view is restored.
 */
package com.allatra.ui.views.recycler.statekeeper;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.text.EditTextData;
import com.allatra.ui.views.text.IEditText;
import com.allatra.ui.views.view.ViewData;

public class EditTextState extends ViewState<IEditText> {
    private String text;

    @Override
    void onStateChanged(IEditText view) {
        if (isPaused) return;

        text = String.valueOf(view.getPercentEditText().getText());
    }

    @Override
    void restoreState(IEditText view) {
        // Null means nothing has been recorded, so the view keeps whatever text binding gave it.
        if (text == null) return;

        view.getPercentEditText().setText(text);
    }

    @Override
    void updateState(ViewData data) {
        Assertions.assertInstanceOf(data, EditTextData.class);
        EditTextData data1 = (EditTextData) data;
        // Data without a source or source text leaves the stored text unchanged, so a value
        // captured earlier is kept.
        if (data1.source == null || data1.source.text == null) {
            return;
        }
        text = data1.source.text;
    }
}
