/*
 * Builds an Android ripple touch feedback from Gson-loaded settings and installs it on a view.
 * prepare runs first and borrows the corner radii from the prototype's border when none were
 * given. apply then turns the colors and radii into a RippleDrawable, clipped by a rounded mask
 * unless borderless is true.
 */
package com.allatra.libui.effects;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.libui.R;
import com.allatra.libui.drawables.PercentRoundRectShape;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

public class RippleEffect implements Effect {
    @SerializedName("type")
    public String type = EffectType.EffectTypeRipple;
    @SerializedName("borderless")
    public Boolean borderless;
    @SerializedName("upColor")
    public Shade upColor;
    @SerializedName("downColor")
    public Shade downColor;
    @SerializedName("radius")
    public List<DimensionUnit> radius = new ArrayList<>();

    @Override
    public void prepare(ViewData prototype) {
        // Explicit radii win; otherwise the border radii are copied, and with neither the list
        // stays empty.
        if (!CollectionUtils.isEmpty(radius)) return;

        if (prototype.border != null && !CollectionUtils.isEmpty(prototype.border.radius)) {
            radius.addAll(prototype.border.radius);
            return;
        }
    }

    @Override
    public void apply(View targetView) {
        // RippleDrawable needs API 21, so older devices get no effect at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The default is stored in the field, so later calls reuse it instead of reading the
        // resource again.
        if (upColor == null) {
            upColor = new Shade(ContextCompat.getColor(targetView.getContext(), R.color.rippleDefaultColor));
        }

        @SuppressWarnings("PrivateResource") //noinspection PrivateResource
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
        };
        // Colors pair by index with states, and the first matching state wins: pressed uses
        // downColor, or upColor when downColor is absent, so both states then look the same.
        final int[] colors = new int[]{
                downColor != null ? downColor.getDec() : upColor.getDec(),
                upColor.getDec(),
        };
        final ColorStateList colorStateList = new ColorStateList(states, colors);

        final PercentRoundRectShape shapeDrawable;
        final ShapeDrawable mask;
        // With a null mask and no content, a RippleDrawable draws unbounded and spreads past the
        // view's edges.
        if (borderless != null && borderless) {
            shapeDrawable = null;
            mask = null;
        } else {
            UIUtils.normalizeCornerRadius(radius);
            shapeDrawable = new PercentRoundRectShape(radius);
            mask = new ShapeDrawable(shapeDrawable);
            // The mask is painted opaque so the whole rounded shape clips the ripple.
            mask.getPaint().setColor(0xFF000000);
        }

        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, mask);
        UIUtils.setViewEffect(targetView, rippleDrawable);

        // The ripple only shows on the pressed state, which the view reaches only when clickable.
        targetView.setClickable(true);
        targetView.setFocusable(true);
    }
}
