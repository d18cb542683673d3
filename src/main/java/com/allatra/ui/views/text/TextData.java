/*
 * Gson-mapped data from the params and source keys that fills a text view. After the base ViewData
 * injection, it merges source into the view's TextResource and compiles it to set the text. It
 * then applies params, if there are any.
 */
package com.allatra.ui.views.text;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.ViewData;

public class TextData extends ViewData {

    @SerializedName("params")
    public TextParams params;

    @SerializedName("source")
    public TextResource source;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, IText.class))
            return;

        IText textView = (IText) view;

        injectSource(textView);
        // Compiling resolves the merged resource and hands the text to the view's setText.
        textView.getTextResource().compile(view, textView::setText);

        if (params == null)
            return;

        params.injectTextParams(textView);
    }

    /**
     * Merge adds the deserialized source to the resource the view already holds.
     */
    private void injectSource(IText editText) {
        editText.getTextResource().merge(source);
    }
}
