/*
 * Holds text styling read from JSON and applies it to any IText view through injectTextParams.
 * Most settings are skipped when absent, so the view keeps its existing value; the typeface step
 * runs every time.
 */
package com.allatra.ui.views.text;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

public class TextParams {

    @SerializedName("textAlign")
    public String textAlign;

    @SerializedName("fontStyle")
    public String fontStyle;

    @SerializedName("fontFamily")
    public String fontFamily;

    @SerializedName("multiline")
    public Boolean multiline;

    @SerializedName("verticalTextAlign")
    public String verticalTextAlign;

    @SerializedName("shrinkMode")
    public String shrinkMode;

    @SerializedName("fontSize")
    public DimensionUnit fontSize;

    @SerializedName("color")
    public Shade color;

    @SerializedName("inputType")
    public String inputType;

    @SerializedName("rows")
    public Integer rows;

    @SerializedName("cols")
    public Integer cols;

    public void injectTextParams(IText text) {
        injectTextColor(text);
        injectMultiline(text);
        injectTextAlign(text);
        injectFontFamily(text);
        injectShrinkMode(text);
        injectTextSize(text);
    }

    private void injectShrinkMode(IText text) {
        // TextUtils.isEmpty treats both null and an empty string as unset.
        if (TextUtils.isEmpty(shrinkMode)) {
            return;
        }
        text.setShrinkMode(shrinkMode);
    }

    private void injectTextColor(IText text) {
        if (color == null) {
            return;
        }
        text.setTextColor(color.getDec());
    }

    private void injectTextSize(IText text) {
        if (fontSize == null) {
            return;
        }
        text.setTextSize(fontSize);
    }

    private void injectMultiline(IText text) {
        if (multiline == null) {
            return;
        }
        // The flag is inverted: multiline true turns single-line mode off, false turns it on.
        text.setSingleLine(!multiline);
    }

    private void injectTextAlign(IText text) {
        // Runs when either alignment is given; the missing one is then passed to UIUtils as null.
        if (textAlign == null && verticalTextAlign == null) {
            return;
        }
        UIUtils.applyTextGravity(text, textAlign, verticalTextAlign);
    }

    private void injectFontFamily(IText text) {
        // No null check here: typeface and style are set on every call, with fontFamily and
        // fontStyle passed through even when null.
        Typeface typeface = UIUtils.createTypeface(text.getContext(), fontFamily, fontStyle);
        int style = UIUtils.getStyle(fontStyle);
        text.setTypeface(typeface, style);
    }
}
