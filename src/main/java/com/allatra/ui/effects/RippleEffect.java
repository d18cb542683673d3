/*
 * Builds a pressed-state ripple for a view from Gson-mapped settings. prepare borrows the view's
 * border corner radii when none were given. apply then turns the colors and radii into a
 * RippleDrawable, so prepare must run first for the ripple to follow the border's corners.
 */
package com.allatra.ui.effects;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.ui.R;
import com.allatra.ui.drawables.PercentRoundRectShape;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.List;

public class RippleEffect implements Effect {

    @SerializedName("type")
    public String type = EffectType.EffectTypeRipple;

    @Nullable
    @SerializedName("upColor")
    public Shade upColor;

    @Nullable
    @SerializedName("downColor")
    public Shade downColor;

    @SerializedName("borderless")
    public Boolean borderless;

    @SerializedName("radius")
    public List<DimensionUnit> radius = new ArrayList<>();

    @Override
    public void prepare(ViewData viewData) {
        // Radii set explicitly take precedence, and border radii are copied only into an empty
        // list.
        if (!CollectionUtils.isEmpty(radius)) return;

        if (viewData.border != null && !CollectionUtils.isEmpty(viewData.border.radius))
            radius.addAll(viewData.border.radius);
    }

    @Override
    public void apply(View view) {
        // The default color is stored back into upColor, so later calls reuse it.
        if (upColor == null)
            upColor = new Shade(ContextCompat.getColor(view.getContext(), R.color.rippleDefaultColor));

        // ColorStateList uses the first state set that matches, so pressed must come before
        // enabled for downColor to show while pressed. When downColor is null it falls back to
        // upColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                (downColor == null ? upColor : downColor).getDec(),
                upColor.getDec()
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        ShapeDrawable maskDrawable = null;
        // A null borderless counts as bounded. When borderless, the mask stays null, and with no
        // content drawable either, RippleDrawable draws the ripple unbounded.
        if (borderless == null || !borderless) {
            UIUtils.normalizeCornerRadius(radius);
            PercentRoundRectShape radiusShape = new PercentRoundRectShape(radius);
            maskDrawable = new ShapeDrawable(radiusShape);
            // RippleDrawable uses only the mask's coverage, so any opaque color works here.
            maskDrawable.getPaint().setColor(Color.BLACK);
        }

        RippleDrawable ripple = new RippleDrawable(colorStateList, null, maskDrawable);

        UIUtils.setViewEffect(view, ripple);
        // Making the view clickable lets it enter the pressed state that drives the ripple.
        view.setClickable(true);
        view.setFocusable(true);
    }
}
