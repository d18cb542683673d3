/*
 * Configures a FloatingActionButton from deserialized view data. injectData first runs the base
 * ViewData injection, then applies size, icon, background tint and ripple color in that order.
 * Each of those steps returns early when its field is unset, so any of them may be left out.
 * Percent sizing is overridden so the button's percent width and height are WRAP_CONTENT in pixel
 * units.
 */
package com.allatra.libui.views.fab;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

public class FABData extends ViewData {
    @SuppressWarnings("WeakerAccess")
    @SerializedName("size")
    public String size = FABSize.FABSizeUndefined;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("rippleColor")
    public Shade rippleColor;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("icon")
    public ImageResource icon;

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);
        if (Assertions.assertInstanceOf(view, FloatingActionButton.class)) {
            return;
        }
        FloatingActionButton button = (FloatingActionButton) view;
        injectSize(button);
        injectIcon(button);
        injectButtonColor(button);
        injectRippleColor(button);
    }

    @Override
    protected void injectPercentParams(ViewGroup parent, View view) {
        super.injectPercentParams(parent, view);
        // The cast requires the view's layout params to implement PercentParams; other params
        // throw ClassCastException. Both dimensions then get WRAP_CONTENT in px, replacing
        // whatever the base call set.
        PercentParams percentLayoutParams = (PercentParams) view.getLayoutParams();
        percentLayoutParams.percent().percent_width = new DimensionUnit(Float.valueOf(ViewGroup.LayoutParams.WRAP_CONTENT), "px");
        percentLayoutParams.percent().percent_height = new DimensionUnit(Float.valueOf(ViewGroup.LayoutParams.WRAP_CONTENT), "px");
    }

    private void injectRippleColor(FloatingActionButton button) {
        if (rippleColor == null) {
            return;
        }
        button.setRippleColor(rippleColor.getDec());
    }

    private void injectButtonColor(FloatingActionButton button) {
        if (this.bgColor == null) {
            return;
        }
        // A single-color ColorStateList built from bgColor's getDec value gives the same tint in
        // every button state.
        ColorStateList buttonTintList = ColorStateList.valueOf(this.bgColor.getDec());
        button.setBackgroundTintList(buttonTintList);
    }

    private void injectIcon(FloatingActionButton button) {
        if (icon == null) {
            return;
        }
        // Loading goes through ResourceUtils with setImageDrawable as the callback, so the
        // drawable is set whenever the loader delivers it.
        ResourceUtils.load(button, icon, button::setImageDrawable);
    }

    private void injectSize(FloatingActionButton button) {
        if (size.equals(FABSize.FABSizeUndefined)) {
            return;
        }
        // Only normal, mini and auto map to FloatingActionButton sizes; any other string matches
        // no case and leaves the size unchanged.
        switch (this.size) {
            case FABSize.FABSizeNormal:
                button.setSize(FloatingActionButton.SIZE_NORMAL);
                break;

            case FABSize.FABSizeMini:
                button.setSize(FloatingActionButton.SIZE_MINI);
                break;

            case FABSize.FabSizeAuto:
                button.setSize(FloatingActionButton.SIZE_AUTO);
                break;
        }
    }

    // Background color is applied as the button's tint in injectButtonColor
    @Override
    public void injectBackgroundColor(View view) {}
}
