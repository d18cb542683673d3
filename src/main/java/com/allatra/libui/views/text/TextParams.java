/*
 * Carries text styling read from JSON and applies it to any IText through injectTextParams, which
 * runs one helper per setting in a fixed order ending with text size. Most helpers skip when their
 * field is null, or empty in the case of shrinkMode, so only supplied keys change the view. The
 * font step always runs and always sets a typeface.
 */
package com.allatra.libui.views.text;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;

public class TextParams {
    @SerializedName("fontSize")
    public DimensionUnit fontSize;

    @SerializedName("fontFamily")
    public String fontFamily;

    @SerializedName("fontStyle")
    public String fontStyle;

    @SerializedName("multiline")
    public Boolean multiline;

    @SerializedName("inputType")
    public String inputType;

    @SerializedName("color")
    public Shade color;

    @SerializedName("textAlign")
    public String textAlign;

    @SerializedName("verticalTextAlign")
    public String verticalTextAlign;

    @SerializedName("shrinkMode")
    public String shrinkMode;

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
        // The JSON says multiline but the view API takes single line, so the flag is inverted:
        // multiline true gives setSingleLine(false).
        text.setSingleLine(!multiline);
    }

    private void injectTextAlign(IText textView) {
        // Alignment is applied when either axis is given, and the missing axis is passed to
        // UIUtils as null.
        if (textAlign == null && verticalTextAlign == null) {
            return;
        }
        UIUtils.applyTextGravity(textView, textAlign, verticalTextAlign);
    }

    private void injectFontFamily(IText textView) {
        // A missing style is stored back into the field as "normal", which contains neither
        // keyword and so yields style bits 0.
        if (fontStyle == null) {
            fontStyle = "normal";
        }

        int styleBit = 0;

        // Substring checks let styles combine: "bold italic" sets both bits, giving Typeface.BOLD
        // | Typeface.ITALIC.
        if (fontStyle.contains("bold")) {
            styleBit |= Typeface.BOLD;
        }

        if (fontStyle.contains("italic")) {
            styleBit |= Typeface.ITALIC;
        }

        textView.setTypeface(
                UIUtils.createTypefaceByName(textView.getContext(), fontFamily),
                styleBit
        );
    }
}
