/*
 * Writes a selection into another view's text. The target is looked up by id in the ViewRegistry
 * stored on the source view's tag. Its TextResource is updated either as the whole text or as one
 * named replacer, then compiled and set on the target. The value written is either the selection
 * name or a 1-based position, depending on paramType.
 */
package com.allatra.libui.commands;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.text.TextResource;

import java.util.Map;

/**
 * This class is responsible for giving current selection back to other view as text
 */
public class SelectionToViewReaction extends AbsCallbackCommand implements Reaction {

    @SerializedName("paramType") @ParamType public String paramType = ParamType.ParamTypePosition;
    @SerializedName("target") public String target;
    @SerializedName("replacerKey") public String replacerKey;

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        if (Assertions.assertNonNull(params) || Assertions.assertNonNull(params.get(Param.ID))
                || Assertions.assertNonNull(params.get(Param.SELECTION)))
            return;

        ViewRegistry viewRegistry = (ViewRegistry) view.getTag(R.integer.registry);
        View targetView = viewRegistry.get(target);

        if (Assertions.assertNonNull(targetView) || Assertions.assertInstanceOf(targetView, IText.class)) return;

        IText targetText = (IText) targetView;
        // An empty or null replacerKey replaces the whole text; otherwise only the replacer under
        // that key changes and the rest of the template stays.
        if (TextUtils.isEmpty(replacerKey))
            targetText.getTextResource().text = getParamByType(params);
        else
            targetText.getTextResource().replacers.put(replacerKey, getParamByType(params));
        TextResource textResource = targetText.getTextResource();
        textResource.compile(targetView, (text -> targetText.setText((CharSequence) text)));
    }

    private String getParamByType(Map<String, Object> params) {
        String res;
        switch (paramType) {
            case ParamType.ParamTypeName:
                res = (String) params.get(Param.SELECTION);
                break;

            // Unknown paramType values fall through to the position case. The ID param is a
            // 0-based index shown as 1-based, so "2" becomes "3"; a non-numeric id throws
            // NumberFormatException.
            case ParamType.ParamTypePosition:
            default:
                String strPosition = (String) params.get(Param.ID);
                int intPosition = Integer.parseInt(strPosition);
                res = String.valueOf(intPosition + 1);
                break;
        }
        return res;
    }

}
