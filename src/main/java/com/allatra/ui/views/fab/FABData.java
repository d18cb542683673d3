/*
 * Maps a deserialized FAB description onto a FloatingActionButton. injectData first lets ViewData
 * apply the shared view properties, then, for a FloatingActionButton, applies size, icon,
 * background tint and ripple colour in that order. Each of these steps is skipped when its field
 * is unset. injectPercentParams forces the percent layout to wrap content, and injectBackground is
 * emptied so bgColor reaches the button only as a tint.
 */
package com.allatra.ui.views.fab;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import static com.allatra.ui.views.fab.FABSize.FABSizeMini;
import static com.allatra.ui.views.fab.FABSize.FABSizeNormal;
import static com.allatra.ui.views.fab.FABSize.FABSizeUndefined;
import static com.allatra.ui.views.fab.FABSize.FabSizeAuto;

public class FABData extends ViewData {
    @SerializedName("icon") public ImageResource icon;
    /**
     * Starts as FABSizeUndefined, which injectSize treats as leaving the button's size unchanged.
     */
    @SerializedName("size") @FABSize public String size = FABSizeUndefined;
    @SerializedName("rippleColor") public Shade rippleColor;

    @Override public void injectData(ViewGroup aParent, View aView) {
        super.injectData(aParent, aView);
        // When Assertions.assertInstanceOf returns true, the FAB-specific steps are skipped and
        // only the base data stays applied; the cast below relies on this check.
        if (Assertions.assertInstanceOf(aView, FloatingActionButton.class)) {
            return;
        }
        FloatingActionButton fab = (FloatingActionButton) aView;
        injectSize(fab);
        injectIcon(fab);
        injectButtonColor(fab);
        injectRippleColor(fab);
    }

    @Override protected void injectPercentParams(ViewGroup aParent, View aView) {
        super.injectPercentParams(aParent, aView);
        // The cast assumes the view's layout params implement PercentParams, as
        // PercentFrameLayout.LayoutParams does; other params throw ClassCastException. Both
        // percent sizes are overwritten after the base call, so any width or height in the data
        // has no effect.
        PercentParams params = (PercentParams) aView.getLayoutParams();
        // -2 is WRAP_CONTENT
        params.percent().percent_width = new DimensionUnit(-2.0F, "px");
        params.percent().percent_height = new DimensionUnit(-2.0F, "px");
    }

    /**
     * Does nothing, so the base background handling is not applied to the FAB; bgColor is applied
     * by injectButtonColor as a tint instead.
     */
    @Override public void injectBackground(View aView) {
    }

    private void injectRippleColor(FloatingActionButton aFab) {
        if (rippleColor == null) {
            return;
        }
        aFab.setRippleColor(rippleColor.getDec());
    }

    private void injectButtonColor(FloatingActionButton aFab) {
        if (bgColor == null) {
            return;
        }
        // ColorStateList.valueOf gives one colour for every state, so pressed and disabled states
        // share the same tint.
        aFab.setBackgroundTintList(ColorStateList.valueOf(bgColor.getDec()));
    }

    private void injectIcon(FloatingActionButton aFab) {
        if (icon == null) {
            return;
        }
        // The drawable is handed to setImageDrawable through the callback rather than returned
        // here.
        ResourceUtils.load(aFab, icon, aFab::setImageDrawable);
    }

    @SuppressWarnings("Switch Label")
    private void injectSize(FloatingActionButton aFab) {
        if (size.equals(FABSizeUndefined)) {
            return;
        }

        // A size string other than the three handled values matches no case and leaves the
        // button's size as it was.
        switch (size) {
            case FabSizeAuto:
                aFab.setSize(FloatingActionButton.SIZE_AUTO);
                break;
            case FABSizeNormal:
                aFab.setSize(FloatingActionButton.SIZE_NORMAL);
                break;
            case FABSizeMini:
                aFab.setSize(FloatingActionButton.SIZE_MINI);
                break;
        }
    }
}
