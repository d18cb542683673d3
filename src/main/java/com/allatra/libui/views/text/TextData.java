/*
 * Data bound to a text view. After the base ViewData injection, the text source is merged into the
 * view's TextResource, which is then compiled with the view's setText as the callback; optional
 * text params are applied last.
 */
package com.allatra.libui.views.text;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.ViewData;

public class TextData extends ViewData {
    @SuppressWarnings("unused")
    @SerializedName("params")
    public TextParams params;
    @SuppressWarnings("unused")
    @SerializedName("source")
    public TextResource source;

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);
        if (Assertions.assertInstanceOf(view, IText.class)) return;

        IText textView = (IText) view;
        injectSource(textView);
        // Merging comes first so compile works on the combined resource.
        textView.getTextResource().compile(view, textView::setText);
        if (params == null) return;
        params.injectTextParams(textView);
    }

    private void injectSource(IText textView) {
        textView.getTextResource().merge(source);
    }
}
