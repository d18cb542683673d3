/*
 * Base for tint actions: the JSON target picks which colour of a view to animate. getInitialColor
 * reads that colour's current Shade and getAction returns a setter that writes a Shade back. Font
 * and border targets work on IText and Bordered views; every other value tints the background.
 * Subclasses hand both results to ColorAnimation.
 */
package com.allatra.ui.actions.tint;

import android.graphics.Color;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.actions.BaseAction;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.border.Border;
import com.allatra.ui.views.border.Bordered;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.view.Shade;

import rx.functions.Action1;

public abstract class AbsTint extends BaseAction {
    /**
     * Defaults to the empty constant, which both switches send to their default background branch.
     */
    @SerializedName("target")
    public String target = TintTarget.TintTargetUndefined;

    protected Shade getInitialColor(View view) {
        Shade current;

        switch (target) {
            case TintTarget.TintTargetFont:
                if (Assertions.assertInstanceOf(view, IText.class)) {
                    current = new Shade(Color.WHITE);
                } else {
                    current = new Shade(((IText) view).getCurrentTextColor());
                }
                break;
            case TintTarget.TintTargetBorder:
                if (Assertions.assertInstanceOf(view, Bordered.class)) {
                    current = new Shade(Color.WHITE);
                } else {
                    Border border = ((Bordered) view).getBorderHelper().getBorder();

                    // A view with no border, or a border without a colour, starts from
                    // transparent.
                    if (border != null && border.color != null) {
                        current = ((Bordered) view).getBorderHelper().getBorder().color;
                    } else {
                        current = new Shade(Color.TRANSPARENT);
                    }
                }
                break;

            // Covers bgColor, replacer, the empty default and any unknown string.
            default:
                current = UIUtils.getBackgroundColor(view);
        }

        return current;
    }

    protected Action1<Shade> getAction(View view) {
        switch (target) {
            case TintTarget.TintTargetFont:
                if (Assertions.assertInstanceOf(view, IText.class)) {
                    return emptyAction();
                } else {
                    IText viewText = (IText) view;
                    return (Action1<Shade>) shade -> viewText.setTextColor(shade.getDec());
                }
            case TintTarget.TintTargetBorder:
                if (Assertions.assertInstanceOf(view, Bordered.class)) {
                    return emptyAction();
                } else {
                    Bordered bordered = (Bordered) view;
                    return (Action1<Shade>) color -> {
                        // The border is fetched again on every frame; a view without one is left
                        // untouched for that frame.
                        Border border = bordered.getBorderHelper().getBorder();
                        if (border == null) {
                            return;
                        }
                        // The colour is changed on the border object and then handed back through
                        // setBorder so the helper applies it.
                        border.color = color;
                        bordered.getBorderHelper().setBorder(border);
                    };
                }

            // replacer has no behaviour of its own; it shares the default background branch.
            case TintTarget.TintTargetReplacer:
            default:
                // Bordered views get their background through the border helper, other views
                // through UIUtils.
                if (view instanceof Bordered) {
                    Bordered bordered = (Bordered) view;
                    return (Action1<Shade>) shade -> bordered.getBorderHelper().setBackgroundColor(shade);
                } else {
                    return (Action1<Shade>) shade -> UIUtils.setBackgroundColor(view, shade);
                }
        }
    }

    /**
     * Returns a setter that ignores every Shade, so the animation runs its full time without
     * changing the view.
     */
    private Action1<Shade> emptyAction() {
        return (Action1<Shade>) shade -> {
        };
    }

}
