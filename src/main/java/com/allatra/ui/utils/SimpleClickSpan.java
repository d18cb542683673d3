/*
 * Clickable text span that passes its stored id to the IText view it is clicked in. It leaves the
 * text paint unchanged, so the span looks like ordinary text.
 */
package com.allatra.ui.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.text.IText;

public class SimpleClickSpan extends ClickableSpan {
    /**
     * Character offset where the span begins, set by ClickableTagHandler when it reads the opening
     * tag.
     */
    public int start;
    private final String link;

    public SimpleClickSpan(String id) {
        this.link = id;
    }

    @Override
    public void onClick(View view) {
        // The cast runs only when assertInstanceOf returns false.
        if (!Assertions.assertInstanceOf(view, IText.class)) {
            ((IText) view).notifyLinkClicked(link);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Nothing
    }
}
