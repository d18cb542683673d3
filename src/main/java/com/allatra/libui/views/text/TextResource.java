/*
 * Builds a display string from a literal text or from a resource id looked up through the screen's
 * TextResourceProvider. It then appends a chain of further pieces, applies regex replacements and
 * finally a case change. merge overlays the non-null fields of another resource and marks the
 * object for a fresh lookup. compileWithoutHtml does the lookups, clears that mark and returns the
 * string, and compile finds the screen from a view and passes the string to UIUtils.prepareText
 * with the callback.
 */
package com.allatra.libui.views.text;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.libui.resproviders.TextResourceProvider;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class TextResource {
    @SerializedName("text")
    public String text;

    @SerializedName("resId")
    public String resId;

    @SerializedName("case")
    public String caseType;

    @SerializedName("replacers")
    public Map<String, String> replacers;

    @SerializedName("chain")
    public List<ConcatPojo> chain;

    /**
     * Starts true so the first compile resolves resId even when text is already set. merge sets it
     * again, and each compileWithoutHtml clears it.
     */
    private boolean forceUpdate = true;

    public void init() {
        text = "";
        caseType = "";
        replacers = new HashMap<>();
        chain = new ArrayList<>();
    }

    public void merge(TextResource textResource) {
        if (textResource == null) {
            return;
        }

        if (textResource.text != null) {
            text = textResource.text;
        }
        if (textResource.resId != null) {
            resId = textResource.resId;
        }
        if (textResource.caseType != null) {
            caseType = textResource.caseType;
        }
        if (textResource.replacers != null) {
            replacers = textResource.replacers;
        }
        if (textResource.chain != null) {
            chain = textResource.chain;
        }

        forceUpdate = true;
    }

    public void compile(View textView, Action1<CharSequence> callback) {
        String compiledText = compileWithoutHtml(UIUtils.getScreenRecursively(textView));
        UIUtils.prepareText(textView, compiledText, callback);
    }

    public String compileWithoutHtml(Screen screen) {
        TextResourceProvider textResourceProvider = screen.getResourceNode().textProvider;

        // The lookup runs when text is empty or a refresh is pending, and only if a resId exists.
        // Otherwise the cached or literal text is kept.
        if ((TextUtils.isEmpty(text) || forceUpdate) && !TextUtils.isEmpty(resId)) {
            text = textResourceProvider.getText(resId);
        }

        if (chain != null) {
            for (ConcatPojo concatPojo : chain) {
                // A chain piece is skipped when it has no resId, or when it already has text and
                // no refresh is pending.
                if ((!TextUtils.isEmpty(concatPojo.text) && !forceUpdate) || TextUtils.isEmpty(concatPojo.resId)) {
                    continue;
                }

                concatPojo.text = textResourceProvider.getText(concatPojo.resId);
            }
        }

        forceUpdate = false;

        String compiledText = text != null ? text : "";

        compiledText = applyChain(compiledText);
        compiledText = applyReplacers(compiledText);
        compiledText = applyCase(compiledText);

        return compiledText;
    }

    private String applyChain(String text) {
        if (CollectionUtils.isEmpty(chain)) {
            return text;
        }

        StringBuilder resultText = new StringBuilder(text);
        // This reads the field rather than the parameter. With no main text each piece is followed
        // by its separator, and otherwise preceded by it: text "A" with piece ("B", ",") gives
        // "A,B", but empty text gives "B,".
        boolean isTextEmpty = TextUtils.isEmpty(this.text);

        for (ConcatPojo concat : chain) {
            if (isTextEmpty) {
                resultText.append(concat.text);
                resultText.append(concat.separator);
            } else {
                resultText.append(concat.separator);
                resultText.append(concat.text);
            }
        }

        return resultText.toString();
    }

    private String applyReplacers(String text) {
        if (CollectionUtils.isEmpty(replacers)) {
            return text;
        }

        for (Map.Entry<String, String> entry : replacers.entrySet()) {
            // replaceAll treats each key as a regular expression and each value as a replacement
            // pattern. Entries are applied in the map's iteration order, so the output of one
            // entry can be matched by a later key.
            text = text.replaceAll(entry.getKey(), entry.getValue());
        }

        return text;
    }

    private String applyCase(String text) {
        if (caseType == null) {
            return text;
        }

        switch (caseType) {
            case "upper":
                return text.toUpperCase();
            case "lower":
                return text.toLowerCase();
            // An empty case type and an unrecognised one both leave the text unchanged.
            case "":
                return text;
            case "capitalize":
                return StrUtils.capitalizeEveryWord(text);
        }

        return text;
    }
}
