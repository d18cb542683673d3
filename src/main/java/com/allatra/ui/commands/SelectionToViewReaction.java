/*
 * Writes the selected value from a view event into a text view, found by target in the registry
 * tagged on the event's view. With no replacerKey, it replaces the whole text; otherwise, it sets
 * that replacer entry. The text resource is then compiled and the result is set on the view.
 */
package com.allatra.ui.commands;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.text.IText;

import java.util.Map;

public class SelectionToViewReaction extends AbsCallbackCommand implements Reaction {
    @SerializedName("target")
    public String target;

    @SerializedName("replacerKey")
    public String replacerKey;

    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // Both INDEX and VALUE must be present, although only VALUE is written.
        if (Assertions.assertNonNull(data) || Assertions.assertNonNull(data.get(Param.INDEX)) || Assertions.assertNonNull(data.get(Param.VALUE))) {
            return;
        }
        ViewRegistry registry = (ViewRegistry) nativeView.getTag(R.integer.registry);
        View targetView = registry.get(target);
        if (Assertions.assertNonNull(targetView) || Assertions.assertInstanceOf(targetView, IText.class)) {
            return;
        }
        IText textView = (IText) targetView;
        // Example: replacerKey "city" and value "Paris" put "Paris" under "city" and leave the
        // base text as it is.
        if (TextUtils.isEmpty(replacerKey)) {
            textView.getTextResource().text = getParamByType(data);
        } else {
            textView.getTextResource().replacers.put(replacerKey, getParamByType(data));
        }
        // compile gets the target view, and setText as the consumer of the compiled text.
        textView.getTextResource().compile(targetView, textView::setText);
    }

    private String getParamByType(Map<String, Object> data) {
        return (String) data.get(Param.VALUE);
    }
}
