/*
 * Base for the tint actions. target selects which colour of the view is animated, getInitialColor
 * reads its current value as a Shade, and getAction returns a setter that writes each animated
 * Shade back. Subclasses hand both to a ColorAnimation, so the start value and the per-frame
 * writes refer to the same property.
 */
package com.allatra.libui.actions.tint;

import static com.allatra.libui.actions.tint.TintTarget.TintTargetBackground;
import static com.allatra.libui.actions.tint.TintTarget.TintTargetBorder;
import static com.allatra.libui.actions.tint.TintTarget.TintTargetFont;
import static com.allatra.libui.actions.tint.TintTarget.TintTargetUndefined;

import android.graphics.Color;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.actions.BaseAction;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.border.Border;
import com.allatra.libui.views.border.Bordered;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.view.Shade;

import rx.functions.Action1;

public abstract class AbsTint extends BaseAction {

    /**
     * Must not be null, because both methods switch on it and a switch on a null String throws
     * NullPointerException. The default value, like the replacer value or any other string, falls
     * through to the background case.
     */
    @SerializedName("target")
    public String target = TintTargetUndefined;

    /**
     * For the font and border targets, the colour is read from the view only when
     * Assertions.assertInstanceOf returns false and the cast branch is taken. When it returns
     * true, a fixed white Shade is used instead.
     */
    protected Shade getInitialColor(View view) {
        switch (target) {
            case TintTargetFont:
                if (Assertions.assertInstanceOf(view, IText.class)) {
                    return new Shade(Color.WHITE);
                } else {
                    IText textView = (IText) view;
                    return new Shade(textView.getCurrentTextColor());
                }
            case TintTargetBorder:
                if (Assertions.assertInstanceOf(view, Bordered.class)) {
                    return new Shade(Color.WHITE);
                } else {
                    Bordered bordered = (Bordered) view;
                    // A view with no border, or with a border that has no colour, starts from
                    // transparent.
                    return bordered.getBorderHelper().getBorder() == null || bordered.getBorderHelper().getBorder().color == null ?
                            new Shade(Color.TRANSPARENT) :
                            bordered.getBorderHelper().getBorder().color;
                }
            case TintTargetBackground:
            default:
                return UIUtils.getBackgroundColor(view);
        }
    }

    /**
     * Mirrors getInitialColor case by case. In the branches where the assertion returns true, the
     * returned setter does nothing.
     */
    protected Action1<Shade> getAction(View view) {
        switch (target) {
            case TintTargetFont:
                if (Assertions.assertInstanceOf(view, IText.class)) {
                    return color -> {
                    };
                } else {
                    IText textView = (IText) view;
                    return color -> textView.setTextColor(color.getDec());
                }
            case TintTargetBorder:
                if (Assertions.assertInstanceOf(view, Bordered.class)) {
                    return color -> {
                    };
                } else {
                    Bordered bordered = (Bordered) view;
                    return color -> {
                        // The border is fetched on every frame, and a missing border makes that
                        // frame a no-op. Otherwise the colour is written into the current border
                        // and the border is set back on its helper.
                        Border border = bordered.getBorderHelper().getBorder();
                        if (border == null) {
                            return;
                        }
                        border.color = color;
                        bordered.getBorderHelper().setBorder(border);
                    };
                }
            case TintTargetBackground:
            default:
                // Bordered views get their background colour through their border helper, and all
                // other views through UIUtils.
                if (view instanceof Bordered) {
                    Bordered v = (Bordered) view;
                    return color -> v.getBorderHelper().setBackgroundColor(color);
                }
                return color -> UIUtils.setBackgroundColor(view, color);
        }
    }
}
