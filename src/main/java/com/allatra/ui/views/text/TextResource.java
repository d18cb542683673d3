/*
 * Describes display text that is either literal or looked up by resource id through the screen's
 * TextResourceProvider, then joined with a chain of further parts, run through regex replacers and
 * case-converted. merge overlays non-null values and sets forceUpdate, which makes the next
 * compileWithoutHtml re-fetch resource text; compile adds UIUtils.prepareText and timing on top of
 * that.
 */
package com.allatra.ui.views.text;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.ui.resproviders.TextResourceProvider;
import com.allatra.ui.screen.Screen;
import com.allatra.ui.utils.UIUtils;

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
     * Starts true so the first compile always looks up resId, and is cleared after each compile so
     * later calls reuse the cached text.
     */
    private boolean forceUpdate = true;

    /**
     * Resets to empty values without touching resId or forceUpdate.
     */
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

    public void compile(View view, Action1<CharSequence> onCompile) {
        long start = System.nanoTime();
        Screen screen = UIUtils.getScreenRecursively(view);
        UIUtils.prepareText(view, compileWithoutHtml(screen), charSequence -> {
            long finish = System.nanoTime();
            // Elapsed time runs from before the screen lookup until the prepareText callback
            // fires, so it includes that step.
            CommonsCoreKt.getPerformanceCore().onStat(8, finish - start);
            onCompile.call(charSequence);
        });
    }

    public String compileWithoutHtml(Screen screen) {
        TextResourceProvider provider = screen.getResourceNode().textProvider;
        if ((TextUtils.isEmpty(text) || forceUpdate) && !TextUtils.isEmpty(resId)) {
            text = provider.getText(resId);
        }
        if (chain != null) {
            for (ConcatPojo pojo : chain) {
                // Skips a part when it has no resId, or when it already has text and no refresh is
                // pending.
                if (!TextUtils.isEmpty(pojo.text) && !forceUpdate || TextUtils.isEmpty(pojo.resId)) {
                    continue;
                }
                pojo.text = provider.getText(pojo.resId);
            }
        }
        // Cleared only after both the main text and the chain were refreshed, since the chain
        // check above reads it.
        forceUpdate = false;
        return applyCase(applyReplacers(applyChain(text == null ? "" : text)));
    }

    private String applyChain(String mainText) {
        if (CollectionUtils.isEmpty(chain)) {
            return mainText;
        }
        StringBuilder builder = new StringBuilder(mainText);
        // Separator position depends on whether the main text is empty: text Hi with parts A and B
        // and separator dash gives Hi-A-B, while empty text gives A-B-.
        boolean textEmpty = TextUtils.isEmpty(text);
        for (ConcatPojo pojo : chain) {
            if (textEmpty) {
                builder.append(pojo.text).append(pojo.separator);
            } else {
                builder.append(pojo.separator).append(pojo.text);
            }
        }
        return builder.toString();
    }

    private String applyReplacers(String mainText) {
        if (CollectionUtils.isEmpty(replacers)) {
            return mainText;
        }
        for (Map.Entry<String, String> entry : replacers.entrySet()) {
            // Keys are regular expressions and values are replacement strings, applied in map
            // iteration order, so each replacement sees the output of the ones before it.
            mainText = mainText.replaceAll(entry.getKey(), entry.getValue());
        }
        return mainText;
    }

    private String applyCase(String mainText) {
        if (caseType == null) {
            return mainText;
        }
        switch (caseType) {
            case "upper":
                // toUpperCase and toLowerCase use the default locale.
                return mainText.toUpperCase();
            case "lower":
                return mainText.toLowerCase();
            case "capitalize":
                return StrUtils.capitalizeEveryWord(mainText);
            case "":
            default:
                return mainText;
        }
    }
}
